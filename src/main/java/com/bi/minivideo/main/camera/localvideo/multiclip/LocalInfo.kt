/*
 * Describes one picked local photo or video as a Parcelable data class that also holds the source
 * media record. The parcel constructor reads path, type, durationMs, videoPath, index and
 * localMediaInfo in the same order writeToParcel writes them. clipInfo and id are declared in the
 * body, so they are left out of parcelling, equals, hashCode and the data-class copy.
 */
package com.bi.minivideo.main.camera.localvideo.multiclip

import android.os.Parcel
import android.os.Parcelable
import com.bi.minivideo.camera.LocalMediaInfo

data class LocalInfo(
    var path: String?,
    val type: Int,
    var durationMs: Long = 0,
    var videoPath: String? = path,
    var index: Int = 0,
    var localMediaInfo: LocalMediaInfo
) : Parcelable {
    var clipInfo: MultiClipVideoInfo? = null
    var id = 0

    /**
     * Reads must follow the exact order used in writeToParcel, or values shift into the wrong
     * fields; the readSerializable result is cast straight to LocalMediaInfo.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readSerializable() as LocalMediaInfo
    ) {
    }

    override fun toString(): String {
        return "LocalInfo(path='$path', type=$type, durationMs=$durationMs, id=$id, videoPath='$videoPath')"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeInt(type)
        parcel.writeLong(durationMs)
        parcel.writeString(videoPath)
        parcel.writeInt(index)
        parcel.writeSerializable(localMediaInfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalInfo) return false

        if (path != other.path) return false
        if (type != other.type) return false
        if (durationMs != other.durationMs) return false
        if (videoPath != other.videoPath) return false
        if (index != other.index) return false
        if(localMediaInfo != other.localMediaInfo) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a nullable value gives 0 for a null path, matching the explicit
        // null handling used for videoPath below.
        var result = path.hashCode()
        result = 31 * result + type
        result = 31 * result + durationMs.hashCode()
        result = 31 * result + (videoPath?.hashCode() ?: 0)
        result = 31 * result + index
        result = 31 * result + localMediaInfo.hashCode()
        return result
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class SourceOnly

    companion object {

        const val TYPE_PHOTO = 1
        const val TYPE_VIDEO = 2

        @JvmField
        val CREATOR = object : Parcelable.Creator<LocalInfo> {
            override fun createFromParcel(source: Parcel): LocalInfo {
                return LocalInfo(source)
            }

            override fun newArray(size: Int): Array<LocalInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
