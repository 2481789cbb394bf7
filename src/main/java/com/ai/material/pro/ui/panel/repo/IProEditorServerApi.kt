package com.ai.material.pro.ui.panel.repo

import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.ui.panel.download.FontInfo

/**
 * Server requests of the pro editor, supplied by the app (see ProVideoEditorAPI.init). The calls
 * are blocking; callers run them off the main thread.
 */
interface IProEditorServerApi {
    fun fetchAllEffectCategory(): FetchResult<List<EffectCategory>>

    fun fetchEffectListByCategory(category: String?, curPage: Int, pageSize: Int): FetchResult<List<EffectItem>>

    /** [fontNameStr]: the font names joined by "|". */
    fun getFontByNamesList(fontNameStr: String): FetchResult<List<FontInfo>>
}
