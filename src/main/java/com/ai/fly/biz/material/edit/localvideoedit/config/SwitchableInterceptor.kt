/*
 * A process-wide forwarding interceptor: callers hold this one object while setDelegate and clear
 * swap the real interceptor behind it. With no delegate, intercept and interceptBean return false,
 * so input passes through. MaterialImgInputInterceptor.preloadAd installs itself here, and its
 * release clears it.
 */
package com.ai.fly.biz.material.edit.localvideoedit.config

import android.view.View
import interceptor.InputCallback
import interceptor.InputInterceptor
import com.yy.bi.videoeditor.pojo.InputBean

object SwitchableInterceptor : InputInterceptor {

    private var delegate: InputInterceptor? = null

    override fun intercept(view: View?, callback: InputCallback?): Boolean {
        delegate?.let {
            return it.intercept(view, callback)
        }
        return false
    }

    override fun onBeanUpdated(bean: InputBean?) {
    }

    override fun interceptBean(bean: InputBean?): Boolean {
        delegate?.let {
            return it.interceptBean(bean)
        }
        return false
    }

    fun clear() {
        delegate = null
    }

    fun setDelegate(interceptor: InputInterceptor) {
        delegate = interceptor
    }

}
