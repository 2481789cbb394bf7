package com.yy.bi.videoeditor.utils

import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean

object AdUtils {

    /**
     * Whether the input is locked behind an ad, as the app's input interceptor decides; false when
     * the app set none.
     */
    @JvmStatic
    fun needAds(bean: InputBean): Boolean =
        ServiceLocator.getInstance().inputInterceptor?.interceptBean(bean) == true
}
