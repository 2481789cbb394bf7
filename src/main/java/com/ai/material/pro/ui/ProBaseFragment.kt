/*
 * Base fragment for the pro editor screens that reads string resources through the app-wide
 * context. It also binds LiveData observers to the fragment's view lifecycle.
 */
package com.ai.material.pro.ui

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.ai.material.videoeditor3.ui.VEBaseFragment
import tv.athena.util.RuntimeInfo

abstract class ProBaseFragment : VEBaseFragment() {

    /**
     * 获取字符串资源
     * @param resId 字符串资源id
     * @param formatArgs 字符串资源格式化参数，若在字符串资源中无格式化占位符，可省略
     */
    fun getStringRes(@StringRes resId:Int,vararg formatArgs: Any): String = RuntimeInfo.sAppContext.getString(resId,*formatArgs)

    fun getStringRes(@StringRes resId:Int): String = RuntimeInfo.sAppContext.getString(resId)

    /**
     * Uses viewLifecycleOwner, so the observer is dropped when the view is destroyed. It must be
     * called while the fragment has a view.
     */
    fun <T> LiveData<T>.observeBy(listener: Observer<in T>) {
        observe(viewLifecycleOwner, listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
