package com.dralavo.templatemaker.post.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A video the template maker made, to post: the effects' [config] (their ids, as "make the same" reads
 * them) with the lowest OrangeFilter version they need ([minVersion]), the background ([bgVideoId] once
 * the server knows it, else its file [bgVideoLocalPath]) and the made video [effectResultVideoPath].
 */
@Parcelize
class CustomTmpPostParam(
    var config: String? = null,
    var bgVideoId: Long = 0,
    var minVersion: Int = 0,
    var bgVideoLocalPath: String? = null,
    var effectResultVideoPath: String? = null
) : Parcelable
