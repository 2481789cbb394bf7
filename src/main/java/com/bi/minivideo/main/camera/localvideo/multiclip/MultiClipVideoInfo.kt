/*
 * Holds one source video's clip settings and progress: source path and length, output path and
 * size, clip range, rotation, transcode flag, scroll offset and the nested ClipVideoInfo. Identity
 * rests on the mutable id field alone. Only the two constructor values travel through a Parcel, so
 * every other field comes back at its default.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

import android.os.Parcel
import android.os.Parcelable
import com.bi.minivideo.main.camera.localvideo.presenter.ClipVideoInfo

data class MultiClipVideoInfo(
    val srcPath: String?,
    val videoLength: Long
) : Parcelable {


    var destPath: String = ""


    /**
     * Output size defaults to 540 by 960, a portrait frame.
     */
    var destWidth: Int = 540

    var destHeight: Int = 960

    var clipStart: Long = 0

    var clipEnd: Long = 0

    /**
     * 视频的旋转角度
     */
    var rotate: Float = 0f

    /**
     * 裁剪的进度
     */
    var clipProgress: Float = 0f

    /**
     * 裁剪成功
     */
    var clipSuccess: Boolean = false

    var id = 0

    var isTranscode: Boolean = false

    var clipVideoInfo: ClipVideoInfo = ClipVideoInfo()

    var scrollX: Int = 0

    /**
     * Two instances with the same id are equal regardless of paths or clip range. hashCode returns
     * id to stay consistent with this, so changing id while the object sits in a hash set or map
     * leaves it under the wrong bucket.
     */
    override fun equals(other: Any?): Boolean {
        if (other is MultiClipVideoInfo) {
            return this === other || id == other.id
        }
        return false
    }

    override fun hashCode(): Int {
        return id
    }

    override fun toString(): String {
        return "MultiClipVideoInfo(srcPath='$srcPath', videoLength=$videoLength, destPath='$destPath', destWidth=$destWidth, destHeight=$destHeight, clipStart=$clipStart, clipEnd=$clipEnd, rotate=$rotate, clipProgress=$clipProgress, clipSuccess=$clipSuccess, id=$id, isTranscode=$isTranscode, clipVideoInfo=$clipVideoInfo, scrollX=$scrollX)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(srcPath)
        parcel.writeLong(videoLength)
    }


    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MultiClipVideoInfo> {
            override fun createFromParcel(source: Parcel): MultiClipVideoInfo {
                return MultiClipVideoInfo(source)
            }

            override fun newArray(size: Int): Array<MultiClipVideoInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(source: Parcel) : this(
        source.readString(),
        source.readLong()
    ) {
    }
}
