package com.ai.fly.biz.material.edit.localvideoedit.config

import android.view.View
import com.ai.fly.utils.MaterialAdUtils
import com.yy.bi.videoeditor.pojo.InputBean
import interceptor.InputCallback
import interceptor.InputInterceptor

/**
 * The editor's one input interceptor over the app's two slots: a text input (the reward input of
 * MaterialStringInputInterceptor, which keeps the bean it is asked about) goes to
 * SwitchableInterceptorWithInputBean, every other input (pictures, videos: the material-wide ad of
 * MaterialImgInputInterceptor) to SwitchableInterceptor.
 */
object InputTypeInterceptor : InputInterceptor {

    /**
     * The slot of the input last asked about. A tap asks interceptBean of its input right before
     * intercept, so intercept goes where that input belongs.
     */
    private var current: InputInterceptor = SwitchableInterceptor

    private fun slot(bean: InputBean?): InputInterceptor =
        if (MaterialAdUtils.isRewardInput(bean)) SwitchableInterceptorWithInputBean else SwitchableInterceptor

    override fun intercept(view: View?, callback: InputCallback?): Boolean = current.intercept(view, callback)

    override fun interceptBean(bean: InputBean?): Boolean {
        current = slot(bean)
        return current.interceptBean(bean)
    }

    override fun onBeanUpdated(bean: InputBean?) {
        current = slot(bean)
        current.onBeanUpdated(bean)
    }
}
