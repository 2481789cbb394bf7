package com.dralavo.templatemaker.bgcategory.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import app.marker.TypeAnnotation

/**
 * @des 分类.
 */

@TypeAnnotation
@Parcelize
data class TmpBgCategory(
    @SerializedName("type")
    var type: String,
    @SerializedName("name")
    var name: String?
) : Parcelable
