package com.bi.musicstore.music.ui

import com.bi.musicstore.music.MusicItem

/** Hears the clip dialog (MusicClipComponent) end. */
interface OnMusicActionListener {
    /** The user took the part from [startMs], of a music [durationS] long. */
    fun onMusicActionDone(musicItem: MusicItem, startMs: Int, durationS: Int)

    /** The user closed the dialog without taking a part. */
    fun onMusicActionClose(musicItem: MusicItem, durationS: Int)
}
