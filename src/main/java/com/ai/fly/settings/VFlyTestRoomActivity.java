/*
 * Bare screen that inflates test_room_activity and wires a toolbar and one button. The click
 * handler and result callback add nothing to the base class behaviour, and no loading view is
 * supplied.
 */
package com.ai.fly.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ai.fly.biz.base.BizBaseActivity;

import org.jetbrains.annotations.NotNull;

public class VFlyTestRoomActivity extends BizBaseActivity implements View.OnClickListener {
    public Button bottomButton;

    @Override
    public int getLayoutId() {
        return R.layout.test_room_activity;
    }

    @Override
    public void initView(@org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // The base class setup runs first; the button and toolbar are bound after it.
        super.initView(savedInstanceState);
        bottomButton = findViewById(R.id.bottom_btn1);
        bottomButton.setOnClickListener(this);
        Toolbar toolbar = findViewById(R.id.toolbarView);
        initToolbar(toolbar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clicks on the bottom button arrive here and are ignored.
     */
    @Override
    public void onClick(View v) {
    }

    @NotNull
    @Override
    public loading.LoadingView createLoadingView() {
        // This screen supplies no loading view.
        return null;
    }
}
