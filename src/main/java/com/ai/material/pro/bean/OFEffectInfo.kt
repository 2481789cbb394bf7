package com.ai.material.pro.bean

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.File

/** The header of an OrangeFilter effect file (effect0.ofeffect, JSON). */
class OFEffectInfo {
    /** The OrangeFilter version the effect was made for. */
    @SerializedName("ofversion")
    var ofversion: Int = 0

    companion object {
        /** Throws when the file cannot be read or is not an effect file. */
        @JvmStatic
        fun fromFile(file: File): OFEffectInfo =
            Gson().fromJson(file.readText(), OFEffectInfo::class.java)
                ?: throw IllegalArgumentException("empty effect file ${file.path}")
    }
}
