/*
 * One gallery image. Gson fills id, thumb and url from those keys, while the local download fields
 * start as false, null or zero.
 */
package com.dralavo.onlinegallery.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OnlineImage(
        @SerializedName("id")
        var id:Long,
        @SerializedName("thumb")
        var thumb:String?=null,
        @SerializedName("url")
        var url:String?=null,

        var hadDownload:Boolean=false,
        var path:String?=null,
        var mimeType:String?=null,
        var fileLength:Long=0
)
