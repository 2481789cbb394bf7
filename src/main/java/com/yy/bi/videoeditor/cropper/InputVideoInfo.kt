/*
 * Describes one input media file: its path, its duration, whether it has audio and video, its
 * size, its media type and a mutable list of clip values. Sorting uses duration alone, while
 * equals and hashCode compare every constructor field. So two inputs with the same duration
 * compare as 0 but can still be unequal.
 */
package com.yy.bi.videoeditor.cropper

class InputVideoInfo(var path: String,
                     var duration: Long,
                     val audio: Boolean,
                     val video: Boolean,
                     val width: Int,
                     val height: Int,
                     var clipList: MutableList<Long>,
                     val type: SmartClipVideoTask.InputMediaType) : Cloneable, Comparable<InputVideoInfo> {

    /**
     * Takes audio and video before duration, an order that differs from the primary constructor,
     * and starts with a new empty clip list.
     */
    constructor(path: String, audio: Boolean, video: Boolean, duration: Long, width: Int, height: Int, type: SmartClipVideoTask.InputMediaType): this(path, duration, audio, video, width, height, ArrayList(), type) {
    }

    public override fun clone(): InputVideoInfo {
        // Object.clone makes a shallow copy, so the clone and the original share the same clipList
        // instance, and adding to one changes the other.
        return super.clone() as InputVideoInfo
    }

    override fun compareTo(other: InputVideoInfo): Int {
        // Sorts by ascending duration, so an input of 3000 comes before one of 5000.
        return duration.compareTo(other.duration);
    }

    override fun toString(): String {
        return "InputVideoInfo(path='$path', duration=$duration)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InputVideoInfo) return false

        if (path != other.path) return false
        if (duration != other.duration) return false
        if (audio != other.audio) return false
        if (video != other.video) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (clipList != other.clipList) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the same fields that equals compares, using a factor of 31, and must stay in step
        // with equals. Since path, duration and clipList can change, changing them after the
        // object is placed in a hash-based collection changes its hash.
        var result = path.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + (if (audio) 1 else 0)
        result = 31 * result + (if (video) 1 else 0)
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + clipList.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
