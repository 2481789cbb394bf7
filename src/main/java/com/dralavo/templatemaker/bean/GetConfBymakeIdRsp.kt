package com.dralavo.templatemaker.bean

import com.ai.material.pro.bean.EffectItem
import com.google.gson.annotations.SerializedName

/**
 * The config of a component template (its make id) that "make the same" starts from: the background
 * video, the effects by their number and the template's slots (each names the effect it fills, 0 for a plain photo).
 */
class GetConfBymakeIdRsp {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("bgVideoInfo")
        var bgVideoInfo: TmpBgVideo? = null

        @SerializedName("effectItems")
        var effectItems: Map<Int, EffectItem>? = null

        @SerializedName("makeInfo")
        var makeInfo: MakeInfo? = null
    }

    class MakeInfo {
        @SerializedName("config")
        var config: List<Slot>? = null
    }

    class Slot {
        @SerializedName("effId")
        var effId: Int = 0
    }
}
