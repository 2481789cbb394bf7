package com.bi.musicstorewrapper

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.ui.OnMusicActionListener
import io.reactivex.Observable

/**
 * The music store as the app reaches it (through Axis). start opens the store for a result, which
 * parseResult reads (see MusicStoreAPI for the result's extras).
 */
interface IMusicStoreService {

    fun getDownloadedMusicInfo(musicId: Int): MusicItem?

    fun fetchMusicCategory(): Observable<List<MusicCategory>>

    /** One page of category [count]'s music (the category id); a null [nextId] asks for the first. */
    fun fetchMusicList(count: Int, nextId: Long?): Observable<MusicListData>

    /** The dialog that cuts [durationSeconds] out of [item]; the listener hears the cut part. */
    fun getMusicClipComponent(
        item: MusicItem?,
        durationSeconds: Int,
        listener: OnMusicActionListener?,
        isNeedCut: Boolean,
        requestCode: Int,
        onDismissListener: DialogInterface.OnDismissListener?
    ): DialogFragment?

    /** The picked music of a store result, or null when the result holds none. */
    fun parseResult(requestCode: Int, data: Intent?): MusicStoreAPI.MSResultWrapper?

    /** Opens the store for a result to [fragment]; the picked music is cut to [durationSeconds]. */
    fun start(fragment: Fragment, durationSeconds: Int, forbiddenCategory: Array<String?>?, requestCode: Int)

    fun start(activity: Activity, durationSeconds: Int, forbiddenCategory: Array<String?>?, requestCode: Int)
}
