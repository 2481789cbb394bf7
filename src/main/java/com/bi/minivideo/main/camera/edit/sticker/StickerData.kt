/*
 * Converts sticker items to and from a JSON array. Each record holds the sticker's image file
 * paths, its 3x3 matrix as nine floats, a frame interval and optional text data. Parsing rebuilds
 * single-image or multi-file items depending on how many paths a record has. Serializing writes
 * the same fields back out.
 */
package com.bi.minivideo.main.camera.edit.sticker

import android.graphics.Matrix
import androidx.annotation.Keep
import com.bi.minivideo.main.camera.edit.stickerdata.TextStickerData
import com.google.gson.reflect.TypeToken
import app.log2.LogFacade
import utils.JsonUtils
import java.io.File

@Keep
data class StickerData(
        val bitmaps: List<String>,
        val matrix: FloatArray,
        val interval: Int,
        val extra: TextStickerData?
) {
    companion object {
        fun parseFromJson(json: String?): List<StickerItem<Any>> {
            val result = ArrayList<StickerItem<Any>>()
            // Null or empty input gives an empty list.
            if (json.isNullOrEmpty()) {
                return result
            }
            try {
                val data = JsonUtils.fromJson<ArrayList<StickerData>>(json, object : TypeToken<ArrayList<StickerData>>() {}.type)
                for (it in data) {
                    val files = it.bitmaps.map { file ->
                        File(file)
                    }
                    // One path gives a single-image item. Two or more paths give a multi-file item
                    // that uses the interval. Without text data, the first file is stored as the
                    // extra.
                    val item = if (files.size == 1) {
                        StickerItem<Any>(files[0], it.extra ?: files[0])
                    } else {
                        StickerItem<Any>(files, it.interval, it.extra ?: files[0], 2)
                    }
                    item.setMatrix(Matrix().apply {
                        setValues(it.matrix)
                    })
                    result.add(item)
                }
            } catch(e: Throwable) {
                LogFacade.errorWithCause("StickerData", "pack Error---", e)
            }
            return result
        }

        fun serializeToJson(stickers: List<StickerItem<Any>>): String {
            return JsonUtils.toJson(stickers.map {
                // The matrix is copied into nine floats. The extra is kept only when it is
                // TextStickerData; otherwise it is written as null.
                StickerData(
                        it.getFiles().map { it.absolutePath },
                        FloatArray(9).apply { it.getMatrix().getValues(this) },
                        it.getInterval(),
                        it.getExtra() as? TextStickerData
                )
            })
        }
    }
}
