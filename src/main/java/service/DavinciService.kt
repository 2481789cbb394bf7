package service

import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerResult
import retrofit2.Call

/**
 * Where the editor's backgrounds and stickers come from ([com.dralavo.davinci.DavinciOption.davinciService]):
 * the categories of both, then each category's items a page at a time.
 */
interface DavinciService {

    fun fetchCategories(): Call<Result<CategoryResult>>

    fun fetchBackgrounds(cateType: String, page: Int): Call<Result<BgResult>>

    fun fetchStickers(cateType: String, page: Int): Call<Result<StickerResult>>
}
