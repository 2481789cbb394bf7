/*
 * Holds one source-to-destination path pair plus a mutable time range, clip rectangle, source and
 * output sizes and sky names.
 */
package com.ai.material.videoeditor3.ui.collector

import android.graphics.Rect

data class Modification(
    val srcPath: String,
    val dstPath: String,
    var startTimeMs: Long = 0,
    var endTimeMs: Long = 0,
    var clipRect: Rect? = null,
    var srcWidth: Int = 0,
    var srcHeight: Int = 0,
    var outputWidth: Int = 0,
    var outputHeight: Int = 0,
    var skyNames: List<String>? = null
)
