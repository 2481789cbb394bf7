/*
 * Hosts the settings screen: it places a new SettingFragment into content_layout during view setup
 * and closes itself when the back icon is tapped.
 */
package com.ai.fly.settings

import android.os.Bundle
import android.view.View

import com.ai.fly.biz.base.BizBaseActivity

import kotlinx.android.synthetic.main.setting_activity.*

/**
 * @description:活动 设置
 */
class SettingActivity : BizBaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.setting_activity
    }

    override fun initView(savedInstanceState: Bundle?) {
        // commitAllowingStateLoss does not throw if the activity state was already saved.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.content_layout, SettingFragment.newInstance())
            .commitAllowingStateLoss()
        mBtnBackIv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v) {
            mBtnBackIv -> finish()
        }
    }
}
