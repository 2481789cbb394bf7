/*
 * Serves the pro editor's effect category, effect page and font lookups through Retrofit calls to
 * the PHP API, turning each reply into a FetchResult. Every method follows the same path: an HTTP
 * failure returns the HTTP code and message, a missing body or data returns -83 "empty", and
 * otherwise code 0 "success" carries the data. The calls use execute(), so each one blocks the
 * thread that calls it.
 */
package com.ai.fly.biz.material.edit.localvideoedit.report

import com.ai.fly.base.bean.GetFontByNameResult
import com.ai.fly.base.repository.CacheType
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.repository.ServiceBackedRepository
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.ui.panel.download.FontInfo
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi

class ProEditorServerApiImpl : ServiceBackedRepository(), IProEditorServerApi {

    private val phpApi = getRetrofit(ServerApiType.PHP).create(ProPhpApi::class.java)
    private val cacheFactory = getCacheFactory(CacheType.JSON)

    override fun fetchAllEffectCategory(): FetchResult<List<EffectCategory>> {
        cacheFactory.createCacheKey(GetEffectCategoryRsp::class.java, "fetchAllEffectCategory")
        val execute = phpApi.fetchAllEffectCategory().execute()

        if (!execute.isSuccessful) {
            return FetchResult(execute.code(), execute.message(), true, 0, 0, null)
        }
        val body = execute.body()
        // A null body and a body without data both end here as -83 "empty".
        if (body?.data == null) {
            return FetchResult(-83, "empty", true, 0, 0, null)
        }

        return FetchResult(0, "success", true, 0, 0, body.data)
    }

    override fun fetchEffectListByCategory(category: String?, curPage: Int, pageSize: Int): FetchResult<List<EffectItem>> {
        cacheFactory.createCacheKey(EffectListRsp::class.java, "getEffectListByCategory" + category + "_" + curPage)
        val execute = phpApi.fetchEffectListByCategory(category, curPage, pageSize).execute()
        if (!execute.isSuccessful) {
            return FetchResult(execute.code(), execute.message(), true, 0, 0, null)
        }
        val body = execute.body()
        val data = body?.data
        val list = data?.list
        // Only a missing data object counts as empty. A null list inside data still returns
        // success with a null list, and the page and total page count are taken from data.
        if (data == null) {
            return FetchResult(-83, "empty", true, 0, 0, null)
        }

        return FetchResult(0, "success", true, data.page, data.totalPageCount, list)
    }

    override fun getFontByNamesList(fontNameStr: String): FetchResult<List<FontInfo>> {
        val execute = phpApi.getFontByNamesList(fontNameStr).execute()
        if (!execute.isSuccessful) {
            return FetchResult(execute.code(), execute.message(), true, 0, 0, null)
        }
        // A missing data list gives -83; otherwise the font results are copied into FontInfo
        // through convertFontList.
        val body = execute.body()?.data
        if (body == null) {
            return FetchResult(-83, "empty", true, 0, 0, null)
        }

        return FetchResult(0, "success", true, 0, 0, convertFontList(body))
    }

    /**
     * Maps each font result to a FontInfo by name and path, keeping their order; an empty input
     * gives an empty list.
     */
    private fun convertFontList(list: List<GetFontByNameResult>): List<FontInfo> {
        val toList = ArrayList<FontInfo>()
        for (element in list) {
            toList.add(FontInfo(element.fontName, element.fontPath))
        }
        return toList
    }
}
