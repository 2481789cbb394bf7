/*
 * Base dialog fragment that inflates its layout once, caches it in rootView, and after the view is
 * created runs initView, initListener and initData in that order. Subclasses provide the layout id
 * and the loading view.
 */
package com.ai.fly.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import loading.LoadingView

abstract class BaseDialogFragment : DialogFragment() {
    /**
     * 封装的加载View
     */
    var loadingView: LoadingView? = null
    var rootView: View? = null

    abstract fun getRootLayoutId(): Int
    abstract fun createLoadingView(): LoadingView

    open fun initView(savedInstanceState: Bundle?) {}
    open fun initListener() {}

    open fun initData() {}


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A cached view that is still attached to a former parent is detached first, because a
        // view cannot be added to a second parent.
        if (rootView == null) {
            rootView = inflater.inflate(getRootLayoutId(), container, false)
        } else if (rootView?.parent != null) {
            (rootView?.parent as ViewGroup).removeView(rootView)
        }
        return rootView
    }

    fun showLoadingView() {
        // Created and prepared only on the first call, then reused.
        if (loadingView == null) {
            loadingView = createLoadingView()
            loadingView?.prepare()
        }
        loadingView!!.show()
    }

    fun hideLoadingView() {
        loadingView?.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        initListener()
        initData()
    }

    fun getMRootView(): View? {
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
