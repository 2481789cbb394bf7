package com.dralavo.templatemaker

import com.ai.fly.biz.material.edit.localvideoedit.report.EffectListRsp
import com.ai.fly.biz.material.edit.localvideoedit.report.GetEffectCategoryRsp
import android.app.Activity
import app.template.download.BaseDownloadTask
import com.ai.fly.base.bean.RestResponse
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.templatemaker.bean.GetConfBymakeIdRsp
import io.reactivex.Observable
import response.NotificationResponse

/** The template maker's server data: the categories of its effects and each category's effects. */
interface TemplateService {

    /** The effect categories; [useCache] shows the cached ones first, then the server's. */
    fun getEffectCate(useCache: Boolean): Observable<NotificationResponse<GetEffectCategoryRsp>>

    /** Page [page] (from 1) of [num] effects of category [cate]. */
    fun getEffectListByCate(cate: String?, page: Int, num: Int): Observable<NotificationResponse<EffectListRsp>>

    /** The config of the component template [makeId] for "make the same". */
    fun getConfByUmakeId(makeId: String): Observable<GetConfBymakeIdRsp>

    /** The material behind the template [makeId] (its biId opens the material's edit screen). */
    fun getConfBySkyMediaUmakeId(makeId: String): Observable<RestResponse<MaterialItem>>

    /**
     * Opens the template maker on [data]'s background video, downloaded by the tasks in [resList],
     * with the picked media [paths] (path, 1 image or 2 video) in the template's slots.
     */
    fun launchTemplateMakerWithSame(
        activity: Activity,
        data: GetConfBymakeIdRsp.Data,
        resList: List<BaseDownloadTask<*>>,
        paths: ArrayList<Pair<String, Int>>
    )
}
