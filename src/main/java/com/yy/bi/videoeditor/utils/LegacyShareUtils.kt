package com.yy.bi.videoeditor.utils

import android.graphics.BitmapFactory
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.mediapicker.MediaCropOption
import com.yy.bi.videoeditor.pojo.InputBean

/**
 * Ad gating and image checks shared by the input components.
 */
object LegacyShareUtils {

    /**
     * Whether the input is locked behind an ad, as the app's input interceptor decides; false when
     * there is no bean or the app set no interceptor.
     */
    fun requiresAd(bean: InputBean?): Boolean {
        if (bean == null) return false
        return ServiceLocator.getInstance().getInputInterceptor()?.interceptBean(bean) == true
    }

    /**
     * Whether every tap on the input asks for an ad. The interceptor keeps the lock and lifts it
     * once an ad was watched, so an input it still locks asks again.
     */
    fun requiresAdEveryTime(bean: InputBean?): Boolean = requiresAd(bean)

    /** The crop for a picture that will be cut out: kept whole, no aspect or mask. */
    fun segmentPickerOptions(): MediaCropOption = MediaCropOption()

    /**
     * Whether the picture at path is already cut out: a PNG with an alpha channel.
     */
    fun isSegmentedImage(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outMimeType != "image/png") return false
        val bitmap = BitmapFactory.decodeFile(path) ?: return false
        val hasAlpha = bitmap.hasAlpha()
        bitmap.recycle()
        return hasAlpha
    }
}
