package com.bi.musicstore.music

import java.io.File

/** How the store is opened: where it keeps its files and what the picked music is cut to. */
class MSLaunchOption {
    /** Root of the store's downloads and cuts; null uses the app's private "musicstore" folder. */
    @JvmField
    var cacheDir: File? = null

    /** Whether a picked music is cut to [clipDurationS] before it is returned. */
    @JvmField
    var needRealClip: Boolean = false

    /** Length of the part to cut, in s; 0 or less returns the whole music. */
    @JvmField
    var clipDurationS: Long = 0

    /** Local music shorter than this (ms) is not listed. */
    @JvmField
    var minDurationMs: Long = 0

    /** Local music longer than this (ms) is not listed. */
    @JvmField
    var maxDurationMs: Long = Long.MAX_VALUE

    /** Whether the store offers the user's own music for upload. */
    @JvmField
    var showUploadEntry: Boolean = false
}
