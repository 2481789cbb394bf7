package com.ai.fly.biz.material.edit.localvideoedit

/**
 * One font a local-video template needs: its [name], the local .ttf [path], the download [url]
 * (null until the server has been asked) and whether the file is already there.
 */
class FontItem {
    @JvmField
    var name: String? = null

    @JvmField
    var path: String? = null

    @JvmField
    var url: String? = null

    @JvmField
    var downloaded: Boolean = false
}
