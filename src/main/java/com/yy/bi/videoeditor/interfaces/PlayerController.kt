/*
 * A handle through which a player is paused and resumed.
 */
package com.yy.bi.videoeditor.interfaces

interface PlayerController {
    fun pausePlayer()

    fun resumePlayer()
}
