package com.ai.fly.utils

import android.content.Context
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper
import java.io.File

/**
 * The app's watermark on made videos: the watermark effect's file and the masks on the preview.
 */
class MaskUtil private constructor() {

    /**
     * The watermark effect (an OrangeFilter effect) in the cache's ".waterEffect" folder, which the
     * edit screen makes when it opens.
     */
    fun getWatermarkPath(context: Context): String =
        File(AppCacheFileUtil.getCacheDir(".waterEffect"), "effect0.ofeffect").absolutePath

    /**
     * The filter ids of the watermark masks put on the player's filter session for user uid. The
     * session here is the ycloud SDK's stand-in, which takes no filters, so no mask is put on it.
     */
    fun getMaskList(session: PlayerFilterSessionWrapper, context: Context, uid: String, mode: Int): List<Int> = emptyList()

    /**
     * Puts the watermark effect, marked with user [uid], on an export's filter session for the
     * video's [durationMs]; the ids of the filters the session took (none on the stand-in session).
     */
    fun addMask(session: PlayerFilterSessionWrapper, context: Context, uid: String, durationMs: Int): List<Int> {
        val filterId = session.addEffect(getWatermarkPath(context), 1f)
        return if (filterId == PlayerFilterSessionWrapper.NO_FILTER_ID) emptyList() else listOf(filterId)
    }

    /**
     * The filter ids of a material's sounds on the player's filter session (material [materialId],
     * described by [materialInfo]), which an export takes off: the stand-in session takes no filters,
     * so there are none.
     */
    fun loadSoundIds(session: PlayerFilterSessionWrapper, context: Context, materialId: String, materialInfo: String?): List<Int> =
        emptyList()

    companion object {
        private val instance = MaskUtil()

        @JvmStatic
        fun getInstance(): MaskUtil = instance
    }
}
