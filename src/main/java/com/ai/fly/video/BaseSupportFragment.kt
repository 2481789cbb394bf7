/*
 * Turns resume, pause and hide events into single onVisible and onInvisible calls, tracked by the
 * visible flag. It also runs onLazyLoad once, on the first onStart, with the state saved in
 * onCreate.
 */
package com.ai.fly.video

import android.os.Bundle
import com.ai.fly.common.permission.PermissionBaseFragment
import loading.LoadingOverlay
import loading.LoadingView

abstract class BaseSupportFragment : PermissionBaseFragment() {

    private var savedState: Bundle? = null
    private var visible = false
    private var pendingFirstStart = true

    protected open fun onVisible() {}
    protected open fun onInvisible() {}
    protected open fun onLazyLoad(savedInstance: Bundle?) {}

    private fun setUserVisible(visible: Boolean) {
        this.visible = visible
        if (visible) {
            onVisible()
        } else {
            onInvisible()
        }
    }

    override fun createLoadingView(): LoadingView {
        return LoadingOverlay(activity!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // While the fragment is not resumed, a show or hide is left for onResume or onPause to
        // report.
        if (isResumed) {
            setUserVisible(!hidden)
        }
    }

    override fun onPause() {
        super.onPause()
        // The visible check stops a second onInvisible when hiding has already reported it.
        if (visible && !isHidden) {
            setUserVisible(false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!visible && !isHidden) {
            setUserVisible(true)
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart repeats after each stop, so the flag limits onLazyLoad to once per instance.
        if (pendingFirstStart) {
            pendingFirstStart = false
            onLazyLoad(savedState)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
