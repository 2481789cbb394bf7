package com.dralavo.templatemaker

import com.ai.fly.biz.material.edit.localvideoedit.report.EffectListRsp
import com.ai.fly.biz.material.edit.localvideoedit.report.GetEffectCategoryRsp
import io.reactivex.Observable
import response.NotificationResponse

/** The template maker's server data: the categories of its effects and each category's effects. */
interface TemplateService {

    /** The effect categories; [useCache] shows the cached ones first, then the server's. */
    fun getEffectCate(useCache: Boolean): Observable<NotificationResponse<GetEffectCategoryRsp>>

    /** Page [page] (from 1) of [num] effects of category [cate]. */
    fun getEffectListByCate(cate: String?, page: Int, num: Int): Observable<NotificationResponse<EffectListRsp>>
}
