/*
 * Shows a list of permission rows (album, camera, microphone, calendar, other) and a back button.
 * The back button closes the screen, and every row makes the same gotoPermissionSettingPage call.
 * initView registers the activity itself as the one click listener for all six views, and onClick
 * tells them apart by looking them up again.
 */
package com.ai.fly.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ai.fly.biz.base.BizBaseActivity

class AuthorityManagementActivity : BizBaseActivity(), View.OnClickListener {

    companion object {
        /**
         * When context is null, nothing happens: the safe call skips startActivity and the elvis
         * return ends the function.
         */
        fun start(context: Context?) {
            context?.startActivity(
                Intent(
                    context,
                    AuthorityManagementActivity::class.java
                )
            ) ?: return
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_authority_management

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.mBtnBackIv).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.albumLL).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.cameraLL).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.microphoneLL).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.calenderLL).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.otherLL).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Matches by comparing the clicked view with fresh findViewById lookups, so a branch fires
        // only for a view registered in initView; a null view matches no branch.
        when (v) {
            findViewById<ImageView>(R.id.mBtnBackIv) -> {
                finish()
            }
            findViewById<LinearLayout>(R.id.albumLL),
            findViewById<LinearLayout>(R.id.cameraLL),
            findViewById<LinearLayout>(R.id.microphoneLL),
            findViewById<LinearLayout>(R.id.calenderLL),
            findViewById<LinearLayout>(R.id.otherLL) -> {
                gotoPermissionSettingPage()
            }
        }
    }
}
