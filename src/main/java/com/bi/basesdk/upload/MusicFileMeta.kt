/*
 * Immutable value holding one music file's path, resource and cover URLs, duration, artists, name,
 * uid and hdid.
 */
package com.bi.basesdk.upload

import androidx.annotation.Keep

@Keep
data class MusicFileMeta(
        val filePath: String,
        val resourceUrl: String,
        val duration: Long,
        val artists: String,
        val musicName: String,
        val coverUrl: String,
        val uid: Long,
        val hdid: String
)
