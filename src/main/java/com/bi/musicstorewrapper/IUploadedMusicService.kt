/*
 * Declares uploaded-music access: list all items as MusicItem, and record file metadata under an
 * upload id.
 */
package com.bi.musicstorewrapper

import androidx.annotation.Keep

import com.bi.basesdk.upload.MusicFileMeta
import com.bi.musicstore.music.MusicItem

@Keep
interface IUploadedMusicService {

    fun getAllMusicList() : List<MusicItem>

    fun insert(meta: MusicFileMeta, uploadId: String)

}
