/*
 * Works like SwitchableInterceptor but also forwards onBeanUpdated to the delegate. It is a
 * separate singleton with its own delegate field, so setting or clearing one leaves the other
 * unchanged. With no delegate, both intercept methods return false and bean updates are dropped.
 */
package com.ai.fly.biz.material.edit.localvideoedit.config

import android.view.View
import interceptor.InputCallback
import interceptor.InputInterceptor
import com.yy.bi.videoeditor.pojo.InputBean

/**
 * 可切换代理的输入拦截器，同时将 onBeanUpdated 转发给代理
 */
object SwitchableInterceptorWithInputBean : InputInterceptor {

    private var delegate: InputInterceptor? = null

    override fun intercept(view: View?, callback: InputCallback?): Boolean {
        delegate?.let {
            return it.intercept(view, callback)
        }
        return false
    }

    override fun onBeanUpdated(bean: InputBean?) {
        delegate?.onBeanUpdated(bean)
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
