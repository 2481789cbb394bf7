/*
 * Holds one image's id, content URI, display name and file path as an immutable value.
 */
package com.bi.minivideo.main.camera.localvideo.bean

import android.net.Uri

data class ImageBean (
        val id: Long,
        val uri: Uri,
        val displayName: String,
        val path: String
)
