package com.dralavo.onlinegallery.bean

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

/**
 * One page of a category's images (vfly/getGalleryList). A negative code is a failure.
 */
@Keep
class OnlineImageListRsp : BasicRestResponse() {
    @SerializedName("data")
    var pageData: PageData? = null

    @Keep
    class PageData {
        /** The page this is, from 1; the view model overwrites it with the page it asked for. */
        var page: Int = 0

        var totalPageCount: Int = 0

        var list: List<OnlineImage>? = null
    }
}
