package com.ai.fly.biz.base

import com.ai.fly.base.BaseActivity
import loading.LoadingOverlay
import loading.LoadingView

/**
 * Base of the app's screens: a [BaseActivity] whose loading view is the common overlay.
 */
abstract class BizBaseActivity : BaseActivity() {
    override fun createLoadingView(): LoadingView = LoadingOverlay(this)
}
