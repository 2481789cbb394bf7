package com.dralavo.onlinegallery.bean

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

/**
 * The categories of the online gallery (vfly/getGalleryCate), in the order the tabs show them. A
 * negative code is a failure.
 */
@Keep
class OnlineImageCateRsp : BasicRestResponse() {
    @SerializedName("data")
    var list: List<OnlineImageCate>? = null
}
