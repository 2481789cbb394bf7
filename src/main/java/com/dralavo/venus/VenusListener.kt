/*
 * Callback contract for model loading: the listener names the model types it wants, then gets
 * per-type progress, success or failure.
 */
package com.dralavo.venus

import com.dralavo.venus.bean.VenusErrorInfo

interface VenusListener {

    /**
     * 返回需要显示的模型
     */
    fun validModelTypeList(): Array<String>?

    /**
     * 某个模型的返回状态
     */
    fun onSingleVenusSuccess(venusType: String, files: Array<String>?)

    fun onSingleVenusLoading(venusType: String, progress: Float)

    fun onSingleVenusFail(venusType: String, throwable: Throwable?, venusErrorInfo: VenusErrorInfo?)


}
