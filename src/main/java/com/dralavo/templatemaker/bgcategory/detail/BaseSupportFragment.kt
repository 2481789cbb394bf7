/*
 * Base fragment that splits its lifecycle into a one-time lazy load and visibility callbacks.
 * onCreate keeps the saved state, the first onStart hands it to onLazyLoad, and resume, pause and
 * hide changes flip userVisible. Since onStart precedes onResume, onLazyLoad runs before the first
 * onUserVisible.
 */
package com.dralavo.templatemaker.bgcategory.detail

import android.os.Bundle
import com.ai.fly.common.permission.PermissionBaseFragment
import loading.LoadingOverlay
import loading.LoadingView

abstract

class BaseSupportFragment: PermissionBaseFragment() {

    /**
     * Must only be called while attached; with no activity the !! throws.
     */
    override fun createLoadingView(): LoadingView {
        return LoadingOverlay(activity!!)
    }

    private var savedState: Bundle? = null
    /**
     * Cleared on the first onStart, so later starts of the same instance do not load again.
     */
    private var needsLoad = true
    private var userVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Hide changes while not resumed are left to onResume, which marks visible only when not
     * hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isResumed) {
            setUserVisible(!hidden)
        }
    }

    override fun onPause() {
        super.onPause()
        // A hidden fragment was already marked invisible by onHiddenChanged, so pause only reports
        // a shown one.
        if (userVisible && !isHidden) {
            setUserVisible(false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!userVisible && !isHidden) {
            setUserVisible(true)
        }
    }

    override fun onStart() {
        super.onStart()
        if (needsLoad) {
            needsLoad = false
            onLazyLoad(savedState)
        }
    }

    private fun setUserVisible(visible: Boolean) {
        userVisible = visible
        if (visible) {
            onUserVisible()
        } else {
            onUserInvisible()
        }
    }

    open
    fun onUserVisible() {

    }

    open
    fun onUserInvisible() {

    }

    open
    fun onLazyLoad(savedInstanceState: Bundle?) {

    }
}
