package com.ai.fly.biz.base

import com.ai.fly.base.BaseFragment
import loading.LoadingOverlay
import loading.LoadingView

/**
 * Base of the app's fragments: a [BaseFragment] whose loading view is the common overlay of its activity.
 */
abstract class BizBaseFragment : BaseFragment() {
    override fun createLoadingView(): LoadingView = LoadingOverlay(requireActivity())
}
