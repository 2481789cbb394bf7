package com.bi.musicstore.music.ui.adapter

import com.bi.musicstore.music.MusicItem

/** Hears a music list's clip actions. */
interface OnMusicClipListener {
    /** The user asked to cut a part of the (downloaded) music. */
    fun onClipClick(item: MusicItem)

    /** The music was cut to the launch option's length (its musicClipPath); nothing to do by default. */
    fun onClipReady(item: MusicItem) {}
}
