/*
 * Base fragment that inflates its root layout once and keeps it in mRootView, reusing the same
 * view whenever the fragment's view is created again. After creation it calls initView,
 * initListener and initData, and it lazily builds the loading view that the subclass supplies.
 */
package com.ai.fly.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import loading.LoadingView

abstract class BaseFragment : Fragment() {
    /**
     * 根布局
     */
    var mRootView: View? = null

    /**
     * 封装的加载View
     */
    private var mLoadingView: LoadingView? = null

    abstract fun getRootLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    abstract fun createLoadingView(): LoadingView

    open fun initListener() {}

    open fun initData() {}

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // A reused root that is still held by its old parent is removed from that parent before
        // being returned.
        if (mRootView == null) {
            mRootView = inflater.inflate(getRootLayoutId(), container, false)
        } else if (mRootView?.parent != null) {
            (mRootView?.parent as ViewGroup).removeView(mRootView)
        }
        return mRootView
    }

    fun showLoadingView() {
        // prepare runs only when the loading view is first created; later calls just show it
        // again.
        if (mLoadingView == null) {
            mLoadingView = createLoadingView()
            mLoadingView!!.prepare()
        }
        mLoadingView!!.show()
    }

    fun showLoadingView(loadText: String) {
        showLoadingView()
    }

    fun hideLoadingView() {
        if (mLoadingView != null) {
            mLoadingView!!.hide()
        }
    }

    /**
     * fragment 处理按键相应
     */
    fun onBackPressed(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        initListener()
        initData()
    }

    /**
     * Searches only inside mRootView, returning null before onCreateView has run or when no view
     * has the given id.
     */
    fun <T : View> findViewById(@IdRes id: Int): T? {
        return mRootView?.findViewById(id)
    }

    fun finishActivitySafely() {
        // Does nothing while the fragment is not attached, because activity is null then.
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
