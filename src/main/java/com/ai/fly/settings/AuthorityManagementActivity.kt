package com.ai.fly.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ai.fly.biz.base.BizBaseActivity

/**
 * Settings screen whose permission rows all lead to the same system permission page, with no
 * per-row action.
 */
class AuthorityManagementActivity : BizBaseActivity(), View.OnClickListener {

    companion object {
        fun start(context: Context?) {
            // A null context skips the launch, so callers may pass one without checking it first.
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
        findViewById<ImageView>(R.ViewIds.mBtnBackIv).setOnClickListener(this)
        findViewById<LinearLayout>(R.ViewIds.albumLL).setOnClickListener(this)
        findViewById<LinearLayout>(R.ViewIds.cameraLL).setOnClickListener(this)
        findViewById<LinearLayout>(R.ViewIds.microphoneLL).setOnClickListener(this)
        findViewById<LinearLayout>(R.ViewIds.calenderLL).setOnClickListener(this)
        findViewById<LinearLayout>(R.ViewIds.otherLL).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Matching is by view instance, looked up again on each click, so every row needs a
        // distinct id in the layout.
        when (v) {
            findViewById<ImageView>(R.ViewIds.mBtnBackIv) -> {
                finish()
            }
            findViewById<LinearLayout>(R.ViewIds.albumLL),
            findViewById<LinearLayout>(R.ViewIds.cameraLL),
            findViewById<LinearLayout>(R.ViewIds.microphoneLL),
            findViewById<LinearLayout>(R.ViewIds.calenderLL),
            findViewById<LinearLayout>(R.ViewIds.otherLL) -> {
                // All five rows open the same settings page, and the row tapped does not change
                // the target.
                gotoPermissionSettingPage()
            }
        }
    }
}
