package videoframe

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

object VideoFrameUtils {

    /**
     * The video's first frame, or null when the file cannot be read. Blocks; call off the main thread.
     */
    @JvmStatic
    fun extractFrame(videoPath: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (e: RuntimeException) {
            null
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }
}
