/*
 * Lets the caller start and pause playback on whatever implements this.
 */
package com.yy.bi.videoeditor.interfaces

interface PlaybackControl {
    fun startPlayback()

    fun pausePlayback()
}
