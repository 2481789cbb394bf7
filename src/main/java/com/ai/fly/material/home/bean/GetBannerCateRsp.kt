/*
 * Fields stay null when the JSON omits them, so data, banner and category each need a null check
 * before use.
 */
package com.ai.fly.material.home.bean

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse

/**
 * The home feed's banners and categories (Vfly/GetBannerCate).
 */
@Keep
class GetBannerCateRsp : BasicRestResponse() {
    @JvmField
    var data: Data? = null

    @Keep
    class Data {
        @JvmField
        var banner: List<MaterialBanner>? = null

        @JvmField
        var category: List<MaterialCategory>? = null
    }
}
