package com.bi.minivideo.utils

/** The EXIF data of a picture. */
object ImageExifUtils {
    /** The EXIF data of one picture, as ResizeInfo keeps it. */
    class ImageExif
}
