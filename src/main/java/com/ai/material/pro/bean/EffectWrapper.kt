package com.ai.material.pro.bean

import com.google.gson.Gson
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import java.io.Serializable

/**
 * An effect (sticker) of the pro editor as unpacked in [effectDir]: its ui config, where it sits on
 * the background video (in video pixels) and the SkyMedia track it is rendered on; in the template
 * maker, the player's filter that draws it.
 */
class EffectWrapper : Serializable {
    var effectDir: String? = null
    var uiInfoConf: UIInfoConf? = null
    var ofVersion: Int = 0
    var isEditable = false
    var isPositionFixed = false

    var bgVideoDuration = 0
    var bgVideoWidth = 0
    var bgVideoHeight = 0

    var effectCenterX = 0f
    var effectCenterY = 0f
    var effectAspect = 0f
    var effectWidth = 0f

    /** The layer's frame (type 0) and its content inside it (type 1). */
    var outerTransformInfo: TransformInfo? = null
    var innerTransformInfo: TransformInfo? = null

    /** The track of the timeline that renders this effect. */
    var skyEffectTrackId: String? = null

    /** The filter of the template maker's player that draws this effect. */
    var effectId = -1

    /** The layer's frame and content as the JSON the player's filter takes; null while it has no frame. */
    fun matrixTransformJson(): String? {
        val outer = outerTransformInfo ?: return null
        return Gson().toJson(mapOf("outer" to outer, "inner" to innerTransformInfo))
    }

    /** Position (video pixels), scale and rotation (degrees) of a layer. */
    class TransformInfo : Serializable {
        var x = 0f
        var y = 0f
        var scale = 1f
        var rotate = 0f
        var type = 0
    }
}
