/*
 * A gallery category with a required type and an optional name, made Serializable.
 */
package com.dralavo.onlinegallery.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OnlineImageCate(
        @SerializedName("type")
        var type:String,
        @SerializedName("name")
        var name:String?=null
):Serializable
