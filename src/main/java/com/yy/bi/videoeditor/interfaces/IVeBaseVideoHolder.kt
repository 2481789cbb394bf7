package com.yy.bi.videoeditor.interfaces

/**
 * A screen holding the editor's video, paused while an ad covers it.
 */
interface IVeBaseVideoHolder {
    fun pauseVideo()

    fun resumeVideo()
}
