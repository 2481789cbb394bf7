package com.ai.fly.biz.base

import androidx.appcompat.widget.Toolbar
import com.ai.fly.common.permission.PermissionBaseActivity
import loading.LoadingOverlay
import loading.LoadingView

/**
 * Base of the app's screens: a [PermissionBaseActivity] whose loading view is the common overlay.
 */
abstract class BizBaseActivity : PermissionBaseActivity() {
    override fun createLoadingView(): LoadingView = LoadingOverlay(this)

    /** Makes [toolbar] the action bar, with a back arrow that goes back. */
    fun initToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }
}
