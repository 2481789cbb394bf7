/*
 * Event carrying the MusicItem whose download state or progress changed.
 */
package com.bi.musicstore.music.downloader

import com.bi.musicstore.music.MusicItem
import tv.athena.core.sly.SlyMessage

class MSDownloadStateChangedEvent(val music: MusicItem) : SlyMessage
