/*
 * Reads a media file's pixel size, rotation and, for videos, duration when it is constructed. From
 * these it works out the upright size and a scaled output size for the chosen quality. A mediaType
 * of 2 is read as video through MediaMetadataRetriever; any other value is decoded as an image,
 * bounds only, with its rotation taken from EXIF. Only path, resizeQuality and mediaType are
 * written to a Parcel, so an unparcelled copy reads the file again, recomputes every other value,
 * and has exif and exifPath null.
 */
package com.bi.minivideo.main.camera.localvideo.bean

import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.os.Parcel
import android.os.Parcelable
import com.bi.minivideo.utils.ImageExifUtils
import java.io.IOException

class ResizeInfo(
        val path: String?,
        val resizeQuality: Long = 1L,
        val mediaType: Int
) : Parcelable {

    /**
     * Reads the three fields in the same order writeToParcel writes them, then runs the init block
     * against the file.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readLong(),
            source.readInt()
    )

    /**
     * Neither field is set in this class or written to the Parcel.
     */
    var exif: ImageExifUtils.ImageExif? = null
    var exifPath: String? = null

    /**
     * 原始的视频或图片宽度、高度、时长，不包含图片的角度旋转
     */
    val originalWidth: Int
    val originalHeight: Int
    val duration: Long
    val degree: Int // 旋转角度 0-90 90-180 180-270 270-360
    /**
     * 图片是否宽高互换了，是的话 realWidth = originalHeight
     */
    val isRotateWH: Boolean

    /**
     * 实际的宽度、高度
     */
    val realWidth: Int
    val realHeight: Int

    val outputWidth: Int
    val outputHeight: Int

    init {
        // Only mediaType 2 takes the video branch; every other value, including unknown ones, is
        // treated as an image.
        if (mediaType != 2) {
            val bitmapOptions = BitmapFactory.Options()
            // 设置inJustDecodeBounds为true后，decodeFile并不分配空间，但可计算出原始图片的长度和宽度
            bitmapOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, bitmapOptions)

            originalWidth = bitmapOptions.outWidth // 图片宽度，像素数目
            originalHeight = bitmapOptions.outHeight // 图片高度，像素数目
            // A null path skips EXIF and counts as unrotated.
            degree = if (path == null) 0 else getExifOrientation(path)
            duration = 0
        } else {
            val mmr = MediaMetadataRetriever()
            try {
            mmr.setDataSource(path)
            originalWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
            originalHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
            // Video rotation comes from metadata already in degrees, whereas an image's EXIF code
            // is mapped to degrees in getExifOrientation.
            degree = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()

            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
            } finally {
                // Released in finally, so the retriever is freed even when a metadata value fails
                // to parse.
                mmr.release()
            }
        }

        // Only exactly 90 or 270 swaps the sides; for example, a 1920x1080 source with degree 90
        // gives realWidth 1080 and realHeight 1920.
        isRotateWH = degree == 90 || degree == 270
        if (isRotateWH) {
            realWidth = originalHeight
            realHeight = originalWidth
        } else {
            realWidth = originalWidth
            realHeight = originalHeight
        }

        // Quality 2 fixes the shorter real side at 720 and scales the other by the aspect ratio,
        // truncated, so 1920x1080 gives 1280x720.
        if (resizeQuality == 2L) { // 高
            if (realWidth > realHeight) {
                outputHeight = 720
                outputWidth = (720 * (realWidth.toFloat() / realHeight.toFloat())).toInt()
            } else {
                outputWidth = 720
                outputHeight = (720 * (realHeight.toFloat() / realWidth.toFloat())).toInt()
            }
        } else if (resizeQuality == 1L) { // 中
            if (realWidth > realHeight) {
                outputHeight = 540
                outputWidth = (540 * (realWidth.toFloat() / realHeight.toFloat())).toInt()
            } else {
                outputWidth = 540
                outputHeight = (540 * (realHeight.toFloat() / realWidth.toFloat())).toInt()
            }
        } else {
            outputWidth = realWidth
            outputHeight = realHeight
        }
    }

    override fun toString(): String {
        return "ResizeInfo(path='$path', resizeQuality=$resizeQuality, mediaType=$mediaType, originalWidth=$originalWidth, originalHeight=$originalHeight, realWidth=$realWidth, realHeight=$realHeight, duration=$duration, degree=$degree, isRotateWH=$isRotateWH, outputWidth=$outputWidth, outputHeight=$outputHeight)"
    }

    /**
     * Returns 0 when the file can't be opened for EXIF, when the tag is absent (read as -1), or
     * when the orientation is not one of the three plain rotations, such as a mirrored value.
     */
    private fun getExifOrientation(filepath: String): Int {
        var degree = 0
        var exif: ExifInterface? = null
        try {
            exif = ExifInterface(filepath)
        } catch (ex: IOException) {
            return degree
        }

        exif?.let {
            val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    -1
            )
            if (orientation != -1) {
                degree = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
            }
        }
        return degree
    }

    /**
     * Writes only the constructor inputs; the Parcel constructor rebuilds the derived sizes from
     * the file.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeLong(resizeQuality)
        dest.writeInt(mediaType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResizeInfo> = object : Parcelable.Creator<ResizeInfo> {
            override fun createFromParcel(source: Parcel): ResizeInfo = ResizeInfo(source)
            override fun newArray(size: Int): Array<ResizeInfo?> = arrayOfNulls(size)
        }
    }

}
