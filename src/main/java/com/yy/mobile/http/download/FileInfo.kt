package com.yy.mobile.http.download

import java.io.File

/**
 * One state of a download: [mProgress] in percent; [mFile] is set, and [mIsDone] true, once the
 * file is complete.
 */
class FileInfo(
    val mFile: File?,
    val mProgress: Int,
    val mIsDone: Boolean,
    val mUrl: String? = null
) {
    override fun toString(): String = "FileInfo(url=$mUrl, progress=$mProgress, done=$mIsDone, file=$mFile)"
}
