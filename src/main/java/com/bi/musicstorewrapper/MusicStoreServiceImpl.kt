/*
 * Implements IMusicStoreService by sending fetches to MusicServiceImpl and launching music store
 * screens through MusicStoreAPI. Loading the class runs the companion init, which sets
 * MusicStoreServiceFactory as MusicStoreAPI's factory before any instance exists. Each launch
 * builds a fresh MSLaunchOption that points at the same download cache directory. The clip dialog
 * publishes that option through the shared MSServices.launchOption, while both start methods pass
 * it to MusicStoreAPI.startActivityForResult. Results are read back through parseResult.
 */
package com.bi.musicstorewrapper

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bi.musicstore.music.MSLaunchOption
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.MusicServiceImpl
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.ui.MusicClipComponent
import com.bi.musicstore.music.ui.OnMusicActionListener
import com.dralavo.commonutil.util.AppCacheFileUtil
import io.reactivex.Observable
import java.io.File
import tv.athena.annotation.ServiceRegister
import tv.athena.util.RuntimeInfo

@Keep
@ServiceRegister(serviceInterface = IMusicStoreService::class)
class MusicStoreServiceImpl : IMusicStoreService {
    companion object {
        /**
         * Runs once, when the class is initialized, before the first instance is created.
         */
        init {
            MusicStoreAPI.setServiceFactory(MusicStoreServiceFactory::class.java)
        }
    }

    /**
     * Each instance has its own MusicServiceImpl, which serves category and list requests.
     */
    private val serverApi = MusicServiceImpl()

    /**
     * Uses the app's "temp" cache directory, or the context cache directory when that lookup
     * returns null. Downloads go into a musicstore_download subfolder; building the File does not
     * create it.
     */
    private fun getCacheDir(): File {
        val cacheRoot =
            AppCacheFileUtil.getCacheDir("temp") ?: RuntimeInfo.sAppContext.cacheDir
        return File(cacheRoot, "musicstore_download")
    }

    /**
     * Always returns null, for any id.
     */
    override fun getDownloadedMusicInfo(musicId: Int): MusicItem? {
        return null
    }

    override fun fetchMusicCategory(): Observable<List<MusicCategory>> {
        return serverApi.fetchCategoryRx()
    }

    override fun fetchMusicList(
        count: Int,
        nextId: Long?
    ): Observable<MusicListData> {
        return serverApi.fetchMusicListRx(count, nextId)
    }

    override fun getMusicClipComponent(
        item: MusicItem?,
        durationSeconds: Int,
        listener: OnMusicActionListener?,
        isNeedCut: Boolean,
        requestCode: Int,
        onDismissListener: DialogInterface.OnDismissListener?
    ): DialogFragment? {
        val option = MSLaunchOption()
        option.cacheDir = getCacheDir()
        // Seconds become milliseconds as Long, so 15 gives 15000; durationSeconds is also passed
        // to the component as the clip length.
        option.minDurationMs = durationSeconds.toLong() * 1000
        // MSServices.launchOption is a single shared slot, so a later launch overwrites this
        // option.
        MSServices.launchOption = option

        val res = MusicClipComponent.newInstance(item, durationSeconds.toLong(), listener)
        // dialog is null until the fragment is shown, so the listener is attached once it starts,
        // still passing the dismiss on to the fragment itself.
        if (onDismissListener != null) {
            // The observer is added only when a dismiss listener is supplied, and it sets the
            // dialog listener on each ON_START.
            res.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) {
                    res.dialog?.setOnDismissListener { d ->
                        res.onDismiss(d)
                        onDismissListener.onDismiss(d)
                    }
                }
            })
        }
        return res
    }

    override fun parseResult(requestCode: Int, data: Intent?): MusicStoreAPI.MSResultWrapper? {
        return MusicStoreAPI.parseActivityResult(requestCode, data)
    }

    override fun start(
        fragment: Fragment,
        durationSeconds: Int,
        forbiddenCategory: Array<String?>?,
        requestCode: Int,
    ) {
        val option = MSLaunchOption()
        option.cacheDir = getCacheDir()
        // A real clip of durationSeconds is required, and the minimum duration equals the clip
        // length. For example, 30 gives clipDurationS 30 and minDurationMs 30000.
        option.needRealClip = true
        option.clipDurationS = durationSeconds.toLong()
        option.minDurationMs = (durationSeconds * 1000).toLong()
        option.showUploadEntry = true
        MusicStoreAPI.startActivityForResult(fragment, option, requestCode)
    }

    override fun start(
        activity: Activity,
        durationSeconds: Int,
        forbiddenCategory: Array<String?>?,
        requestCode: Int
    ) {
        // Builds the same options as the Fragment overload; only the host passed to
        // startActivityForResult differs.
        val option = MSLaunchOption()
        option.cacheDir = getCacheDir()
        option.needRealClip = true
        option.clipDurationS = durationSeconds.toLong()
        option.minDurationMs = (durationSeconds * 1000).toLong()
        option.showUploadEntry = true
        MusicStoreAPI.startActivityForResult(activity, option, requestCode)
    }
}
