/*
 * Binds each music row and drives playback, download, cropping and the hand-off of a chosen track
 * to the hosting activity. Clicks on a row enter onItemClick, onMusicActionClick or
 * onMusicClipClick, which change the item's state and call MSAudioPlayer, MSDownloader,
 * MSBeatManager or a MyMusicCropper. Results come back as Sly events to the @MessageBinding
 * handlers, and as cropper callbacks. These rebind the affected rows and move the flow on to
 * useMusic, onClipReady or onClipClick. downloadMusicItem and mStartDownloadType link a started
 * download to its completion event, and the shared progress dialog shows download and crop
 * progress. Sly.subscribe runs in init, so onDestroy must be called to unsubscribe and to dispose
 * pending work.
 */
package com.bi.musicstore.music.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.log2.LogFacade
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.beat.MSBeatManager
import com.bi.musicstore.music.downloader.MSDownloadStateChangedEvent
import com.bi.musicstore.music.downloader.MSDownloader
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import com.bi.musicstore.music.ui.MSBaseActivity
import com.bi.musicstore.music.ui.widget.MSLoadingDialog
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.ui.widget.MusicCoverLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstore.music.utils.MyMusicCropper
import com.bi.musicstore.music.utils.NoDoubleClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ycloud.api.process.MediaListener
import io.reactivex.disposables.CompositeDisposable
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.NetworkUtils
import tv.athena.util.common.FileUtils as FileHelper
import tv.athena.util.toast.ToastHelper

/**
 * 音乐列表Adapter：播放、下载、剪裁和使用音乐
 */
class MusicFeaturedAdapter(private val activity: MSBaseActivity, private val onMusicClipListener: OnMusicClipListener) : BaseQuickAdapter<MusicItem, MusicFeaturedAdapter.FeatureViewHolder>(R.layout.music_store_item_music) {

    companion object {
        private const val TAG = "MusicFeaturedAdapter2"
        /**
         * Payload for a partial rebind: convertPayloads then redraws only the cover, not the whole
         * row.
         */
        const val PAYLOAD_PLAYPARTION = "playprepar"

        /**
         * Stored in mStartDownloadType when a download starts; refreshMusicDownloadState reads it
         * on FINISH to either use or clip the track.
         */
        const val DOWNLOAD_BY_USE = 1
        const val DOWNLOAD_BY_CLIP = 2
    }

    /**
     * subscriptions which are disposed in onDestroy
     */
    private val disposables = CompositeDisposable()

    /**
     * Used to show download progress
     */
    private var progressDialog: MSProgressDialog? = null
    /**
     * Shown while a beat config loads from disk before the clip screen opens; created once and
     * reused.
     */
    private var loadingDialog: MSLoadingDialog? = null
    /**
     * Only download events whose id matches this item are handled; null means no tracked download,
     * so every download event is ignored.
     */
    private var downloadMusicItem: MusicItem? = null //记录正在下载的音乐
    /**
     * 0 after resetDownloadState, which matches neither DOWNLOAD_BY_USE nor DOWNLOAD_BY_CLIP.
     */
    private var mStartDownloadType: Int = 0 //记录正在下载的音乐的使用方式. 1:直接使用 2:剪裁

    /**
     * crops the selected music
     */
    private var musicCropper: MyMusicCropper? = null

    /**
     * music currently played from the network
     */
    private var onlinePlayMusicItem: MusicItem? = null

    /**
     * When non-empty, convert shows the name with this keyword highlighted.
     */
    private var searchKeyword: String? = null

    init {
        // Registers the @MessageBinding handlers at construction; onDestroy unsubscribes.
        Sly.subscribe(this)
    }

    /**
     * 用户取消下载
     */
    private fun cancelDownloadState(downloadMusicItem: MusicItem?) {
        if (downloadMusicItem == null) {
            return
        }
        // Only an item still DOWNLOADING is reset; FINISH, ERROR and NORMAL are left as they are.
        if (MusicStoreAPI.DownLoadState.DOWNLOADING == downloadMusicItem.state) {
            downloadMusicItem.state = MusicStoreAPI.DownLoadState.NORMAL
            downloadMusicItem.musicProgress = 0
        }
    }

    /**
     * Resets every other item's playState to NORMAL and rebinds the ones that changed plus the
     * given item. Example: A(PLAY), B(NORMAL), C(STOP) with exception B gives A and C NORMAL and
     * rebinds A, C, B. The given item's own playState is not touched here.
     */
    private fun changePlayState(exception: MusicItem?) {
        val changeData = arrayListOf<MusicItem>()
        for (musicItem in data) {
            if (exception != null && exception.id == musicItem.id) {
                continue
            }
            if (musicItem.playState != MusicStoreAPI.PlayState.NORMAL) {
                musicItem.playState = MusicStoreAPI.PlayState.NORMAL
                changeData.add(musicItem)
            }
        }
        // The given item is always rebound, even when nothing else changed, so its new state
        // shows.
        if (exception != null) {
            changeData.add(exception)
        }
        notifyPlayStateChanged(changeData)
    }

    private fun checkNetToast(): Boolean {
        val hasNetwork = NetworkUtils.isNetworkAvailable(activity)
        // Returns false and shows a toast when offline; callers then do nothing.
        if (!hasNetwork) {
            ToastHelper.show(R.string.music_store_network_unavailable)
            return false
        }
        return true
    }

    /**
     * 隐藏进度条
     */
    internal fun hideDownloadDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
    }

    /**
     * With no launch option, clipping is on and the length is 20 seconds, so the track is cropped
     * from 0 for 20 s. When clipping is off or the length is 0 or less, the full track is used
     * directly. Cropped tracks are handed over through onClipReady, not useMusic.
     */
    private fun interceptUseMusic(musicItem: MusicItem) {
        val launchOption = MSServices.launchOption
        val needRealClip = launchOption?.needRealClip ?: true
        if (!needRealClip || (launchOption?.clipDurationS ?: 20) <= 0L) {
            useMusic(musicItem)
        } else {
            startCrop(musicItem, musicItem.musicPath, 0, (launchOption?.clipDurationS ?: 20).toInt())
        }
    }

    private fun notifyPlayStateChanged(changeData: ArrayList<MusicItem>) {
        // Adapter positions are offset by the header count: with 1 header, data index 2 is
        // position 3. getOrNull skips positions past the data, such as footers.
        for (position in headerLayoutCount until itemCount) {
            val musicItem = data.getOrNull(position - headerLayoutCount)
            if (musicItem == null) {
                continue
            }
            // Every changeData entry with a matching id triggers a rebind, so a duplicate id
            // rebinds the row twice.
            for (otherMusicItem in changeData) {
                if (otherMusicItem.id == musicItem.id) {
                    // A notifyItemChanged failure is printed and the loop goes on with the next
                    // row.
                    try {
                        notifyItemChanged(position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun notifyPrepareStateChanged(musicId: Long) {
        for (position in headerLayoutCount until itemCount) {
            val musicItem = data[position - headerLayoutCount]
            if (musicItem != null && musicItem.id == musicId) {
                // prepareState is cleared before the payload rebind, so the cover redraws without
                // the preparing look.
                musicItem.prepareState = MusicStoreAPI.PreparedState.NORMAL
                try {
                    notifyItemChanged(position, PAYLOAD_PLAYPARTION)
                } catch (e: Exception) {
                    LogFacade.debugDefault(TAG, "notifyPlayPrepareChange failed.")
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The click event handler of main layout of music list item
     */
    private fun onItemClick(musicItem: MusicItem) {
        // 已经播放的音乐不验证网络状态
        // 本地音乐时也不需要进行网络校验
        if (musicItem.playState == MusicStoreAPI.PlayState.PLAY || FileHelper.isFileExists(musicItem.musicPath)) {
            // A row already playing, or a downloaded file, needs no network. The player streams
            // from the URL only when no local file exists.
            togglePlayState(musicItem, !FileHelper.isFileExists(musicItem.musicPath))
        } else if (checkNetToast()) {
            // 其它情况都需要网络校验
            togglePlayState(musicItem, !FileHelper.isFileExists(musicItem.musicPath))
        }
    }

    private fun onLoaded() {
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed, so no dialog is attached to a dead
     * window.
     */
    private fun onLoading() {
        (activity.takeIf { !activity.isFinishing && !activity.isDestroyed } ?: return).run {
            loadingDialog?.dismiss()
            if (loadingDialog == null) {
                MSLoadingDialog(this).apply {
                    setCanceledOnTouchOutside(false)
                }.let {
                    loadingDialog = it
                }
            }
            // The dialog is shown only if it is not already visible.
            loadingDialog.takeIf { !it!!.isShowing }?.show()
        }
    }

    /**
     * music action from button
     */
    private fun onMusicActionClick(musicItem: MusicItem, holder: FeatureViewHolder) {
        // A finished download whose file is still on disk is used or cropped right away. The
        // dialog is opened first so crop progress has somewhere to show.
        if (MusicStoreAPI.DownLoadState.FINISH == musicItem.state && FileHelper.isFileExists(musicItem.musicPath)) {
            // 完成，且有合法本地路径：直接剪裁或使用
            showDownloadDialog()
            interceptUseMusic(musicItem)
        } else if (checkNetToast()) {
            // 除以上情况外，需要网络校验
            // 下载成功后进入下载完成回调处理
            if (updateDownloadState(holder, musicItem)) {
                MSDownloader.download(musicItem)
                // Tracking is set after the download call; only events for this id then reach the
                // completion logic.
                downloadMusicItem = musicItem
                mStartDownloadType = DOWNLOAD_BY_USE
                showDownloadDialog()
            }
        }
    }

    private fun onMusicClipClick(musicItem: MusicItem, holder: FeatureViewHolder) {
        if (MusicStoreAPI.DownLoadState.FINISH == musicItem.state && FileHelper.isFileExists(musicItem.musicPath)) {
            // Playback is stopped before the clip screen opens.
            if (MusicStoreAPI.PlayState.PLAY == musicItem.playState) {
                togglePlayState(musicItem, false)
            }

            val musicBeatConfig = MSBeatManager.getMusicBeatConfigFromCache(musicItem.id)
            // The disk load runs only when the config is not cached and a config path exists.
            // Otherwise the clip screen opens at once.
            if (musicBeatConfig == null && !musicItem.beatConfigPath.isNullOrEmpty()) {
                onLoading()
                val dispose = MSBeatManager.getMusicBeatConfigFromDisk(musicItem.id, musicItem.beatConfigPath)
                    .subscribe({
                        onLoaded()
                        onMusicClipListener.onClipClick(musicItem)
                    }, {
                        LogFacade.errorWithCause(TAG, "getMusicBeatConfig ", it)
                        onLoaded()
                        onMusicClipListener.onClipClick(musicItem)
                    })
                // Kept so onDestroy can dispose a load still in flight.
                disposables.add(dispose)
            } else {
                // 剪裁、本地音乐、网络预览都不需要进行网络校验
                onMusicClipListener.onClipClick(musicItem)
            }
        } else if (checkNetToast()) {
            // 除以上情况外，需要网络校验
            if (updateDownloadState(holder, musicItem)) {
                MSDownloader.download(musicItem)
                downloadMusicItem = musicItem
                mStartDownloadType = DOWNLOAD_BY_CLIP
                showDownloadDialog()
            }
        }
    }

    private fun refreshData(holder: FeatureViewHolder?, musicItem: MusicItem?) {
        holder ?: return
        musicItem ?: return
        // NORMAL hides the bottom bar, clip and report buttons; PLAY and STOP show them. Any other
        // state leaves the visibility from the recycled view unchanged.
        when (musicItem.playState) {
            MusicStoreAPI.PlayState.NORMAL -> {
                holder.bottomLayout.visibility = View.GONE
                holder.clipBtn.visibility = View.GONE
                holder.reportBtn.visibility = View.GONE
            }
            MusicStoreAPI.PlayState.PLAY -> {
                holder.bottomLayout.visibility = View.VISIBLE
                holder.clipBtn.visibility = View.VISIBLE
                holder.reportBtn.visibility = View.VISIBLE
            }
            MusicStoreAPI.PlayState.STOP -> {
                holder.bottomLayout.visibility = View.VISIBLE
                holder.clipBtn.visibility = View.VISIBLE
                holder.reportBtn.visibility = View.VISIBLE
            }
            else -> {
            }
        }
        holder.coverContainer.changeState(musicItem.imgUrl, musicItem.prepareState, musicItem.playState)

        val musicId = musicItem.id
        // The progress dialog follows only the tracked download, and only while it is DOWNLOADING.
        if (downloadMusicItem != null && musicId == downloadMusicItem!!.id && musicItem.state == MusicStoreAPI.DownLoadState.DOWNLOADING) {
            progressDialog?.setProgress(musicItem.musicProgress)
        }
    }

    private fun resetDownloadState() {
        // After this, download events are ignored until a new download is tracked.
        downloadMusicItem = null
        mStartDownloadType = 0
        if (progressDialog != null) {
            progressDialog?.setProgress(0)
            progressDialog?.dismiss()
        }
    }

    private fun showDownloadDialog() {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        // Created lazily once; later calls reset and reshow the same dialog.
        if (progressDialog == null) {
            progressDialog = MSProgressDialog(activity).apply {
                setMessage(context.getString(R.string.music_store_loading))
                setCanceledOnTouchOutside(false)
                setOnCancelListener {
                    LogFacade.debug(TAG, "onCancel")
                    // Captured before resetDownloadState clears downloadMusicItem, so
                    // cancelDownload still gets the item.
                    val cancelledMusicItem = downloadMusicItem
                    cancelDownloadState(cancelledMusicItem)
                    resetDownloadState()
                    // Cancelling also stops a crop in progress, since the same dialog shows crop
                    // progress.
                    musicCropper?.cancel()

                    MSDownloader.cancelDownload(cancelledMusicItem)
                }
            }
        }
        progressDialog?.setProgress(0)
        progressDialog?.takeIf { !it.isShowing }?.show()
    }

    /**
     * cut music
     */
    private fun startCrop(musicItem: MusicItem, musicPath: String?, startMs: Int, durationS: Int) {
        val cropper = MyMusicCropper()
        // Stored so the dialog's cancel listener and onDestroy can cancel it.
        musicCropper = cropper
        cropper.apply {
            setMediaListener(object : MediaListener {
                override fun onEnd() {
                    // Released and cleared before the UI work, so a later cancel does not touch a
                    // finished cropper.
                    musicCropper?.release()
                    musicCropper = null
                    // The listener callbacks post UI work to the main thread with runOnUiThread.
                    activity.runOnUiThread {
                        LogFacade.debug(TAG, "onEnd() called")
                        onMusicClipListener.onClipReady(musicItem)
                        // Runs after onClipReady, which dismisses the dialog and clears download
                        // tracking.
                        resetDownloadState()
                    }
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    LogFacade.debug(BaseQuickAdapter.TAG, "onError() called with: p0 = $errorCode, p1 = $errorMessage")
                    musicCropper?.release()
                    musicCropper = null
                    activity.runOnUiThread {
                        resetDownloadState()
                        ToastHelper.show(R.string.music_store_audio_crop_error)
                    }
                }

                override fun onExtraInfo(extraType: Int, extraInfo: String?) {}
                override fun onProgress(progress: Float) {
                    activity.runOnUiThread {
                        LogFacade.debug(TAG, "onProgress() called with: progress = $progress")
                        // Values above 99 show as 100; others are truncated, so 42.7 shows as 42.
                        if (progress > 99) {
                            progressDialog?.setProgress(100)
                        } else {
                            progressDialog?.setProgress(progress.toInt())
                        }
                    }
                }
            })

            // The output path is set on the item before cropping, so onClipReady receives an item
            // that already holds it.
            musicItem.musicClipPath = MusicStoreUtils.getCropOutputPath()
            // startMs is divided by 1000 with integer division; the 0 passed by interceptUseMusic
            // stays 0.
            startCrop(musicPath, startMs / 1000, durationS, musicItem.musicClipPath)
        }
    }

    private fun togglePlayState(musicItem: MusicItem, isOnLinePlay: Boolean) {
        // PLAY becomes STOP; any other state, NORMAL included, becomes PLAY.
        musicItem.playState = if (musicItem.playState == MusicStoreAPI.PlayState.PLAY) {
            MusicStoreAPI.PlayState.STOP
        } else {
            MusicStoreAPI.PlayState.PLAY
        }
        if (isOnLinePlay) {
            if (musicItem.playState == MusicStoreAPI.PlayState.PLAY) {
                // Marked PREPARING and remembered, so onMSPlayerPreparedEvent knows which row to
                // redraw.
                musicItem.prepareState = MusicStoreAPI.PreparedState.PREPARING
                onlinePlayMusicItem = musicItem
                MSAudioPlayer.play(musicItem.musicUrl, musicItem)
            } else {
                MSAudioPlayer.stop()
            }
        } else {
            if (musicItem.playState == MusicStoreAPI.PlayState.PLAY) MSAudioPlayer.play(musicItem.musicPath, musicItem) else MSAudioPlayer.stop()
            // Local playback needs no prepare tracking, so any remembered online item is cleared.
            // This method does not notify the adapter itself.
            onlinePlayMusicItem = null
        }
    }

    /**
     * Toggles between DOWNLOADING and NORMAL and redraws the row. It returns true only when the
     * caller should start a download.
     */
    private fun updateDownloadState(holder: FeatureViewHolder, musicItem: MusicItem): Boolean {
        if (MusicStoreAPI.DownLoadState.DOWNLOADING == musicItem.state) {
            musicItem.state = MusicStoreAPI.DownLoadState.NORMAL
            musicItem.musicProgress = 0
            refreshData(holder, musicItem)
            return false
        } else {
            musicItem.state = MusicStoreAPI.DownLoadState.DOWNLOADING
            refreshData(holder, musicItem)
            return true
        }
    }

    /**
     * use music
     */
    internal fun useMusic(musicItem: MusicItem) {
        // Requires a non-null musicPath, which the !! asserts. Playback is stopped before the
        // result is returned.
        MSBeatManager.checkBeatConfig(musicItem)
        MSAudioPlayer.stop()
        // Passes 0 and the player's duration divided by 100 with integer division.
        activity.returnResult(musicItem, 0, MSAudioPlayer.getDuration(musicItem.musicPath!!) / 100)
    }


    /**
     * Must be called by the owner when the list goes away. It unsubscribes from Sly, disposes
     * pending beat-config loads and stops any crop.
     */
    fun onDestroy() {
        Sly.unSubscribe(this)
        disposables.dispose()
        musicCropper?.cancel()
        musicCropper?.release()
    }

    /**
     * 音乐播放错误
     */
    @MessageBinding
    fun onMSPlayerErrorEvent(event: MSPlayerErrorEvent) {
        // Marks the item ERROR, resets every other row to NORMAL and rebinds them.
        event.musicItem?.prepareState = MusicStoreAPI.PreparedState.ERROR
        changePlayState(event.musicItem)

        // The toast appears only for an item in this list while the activity is alive.
        if (event.musicItem != null && data.contains(event.musicItem)) {
            if (!(activity.isFinishing || activity.isDestroyed)) {
                ToastHelper.show(R.string.music_store_play_failed)
            }
        }
    }

    @MessageBinding
    fun onMSPlayerPreparedEvent(event: MSPlayerPreparedEvent) {
        // Clears the prepare state of every item in the list, but only the remembered online
        // item's row is redrawn.
        event.musicItem?.prepareState = MusicStoreAPI.PreparedState.NORMAL
        for (it in data) {
            it.prepareState = MusicStoreAPI.PreparedState.NORMAL
        }

        onlinePlayMusicItem?.let {
            notifyPrepareStateChanged(it.id)
        }
    }

    /***********************************播放器状态变化 ****************************************/
    @MessageBinding
    fun onMSPlayerStateChangedEvent(event: MSPlayerStateChangedEvent) {
        // Resets every row except the event's item to NORMAL and rebinds them along with it.
        changePlayState(event.musicItem)
    }

    /**
     * 音乐下载过程处理
     */
    @MessageBinding
    fun refreshMusicDownloadState(event: MSDownloadStateChangedEvent) {
        // Only the download this adapter started is handled; events for other items do nothing.
        if (downloadMusicItem != null && event.music.id == downloadMusicItem!!.id) {
            if (event.music.state == MusicStoreAPI.DownLoadState.FINISH) {
                // 下载完成后处理
                if (mStartDownloadType == DOWNLOAD_BY_USE) {
                    // Use leads to a crop or straight to useMusic, depending on the launch
                    // options.
                    interceptUseMusic(event.music)
                } else if (mStartDownloadType == DOWNLOAD_BY_CLIP) {
                    // Playback, if running, is stopped before the clip screen opens; the same item,
                    // as shown in the event, is used.
                    if (MusicStoreAPI.PlayState.PLAY == event.music.playState) {
                        togglePlayState(event.music, false)
                    }
                    // The clip screen opens before the beat config check runs.
                    onMusicClipListener.onClipClick(event.music)
                    MSBeatManager.checkBeatConfig(event.music)
                }
                // Runs on every FINISH, whatever the download type, and clears tracking.
                resetDownloadState()
            } else if (event.music.state == MusicStoreAPI.DownLoadState.ERROR) {
                // 下载失败
                resetDownloadState()
            } else if (event.music.state == MusicStoreAPI.DownLoadState.DOWNLOADING) {
                // 下载中刷UI
                if (progressDialog?.isShowing == true) {
                    // Progress is read from the tracked item, not from the event.
                    progressDialog?.setProgress(downloadMusicItem!!.musicProgress)
                }
            }
        }
    }

    fun setSearchKeyWord(searchKeyword: String?) {
        this.searchKeyword = searchKeyword
    }

    override fun convert(holder: FeatureViewHolder, musicItem: MusicItem) {
        // Click listeners are set again on each bind, so they always capture the item currently
        // bound to this holder.
        holder.providerTv.text = activity.resources.getString(R.string.music_store_music_provider, musicItem.singer)
        // The provider line is hidden when the singer is null or empty.
        holder.providerTv.visibility = if (musicItem.singer.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (searchKeyword.isNullOrEmpty()) {
            holder.nameTv.text = musicItem.name
        } else {
            holder.nameTv.text = MusicStoreUtils.getHighlightText(musicItem.name, searchKeyword)
        }
        holder.musicDuration.text = MusicStoreUtils.formatTimeText(musicItem.musicDuration)

        holder.lyricIcon.visibility = if (musicItem.lyricUrl.isNullOrEmpty()) View.GONE else View.VISIBLE

        refreshData(holder, musicItem)

        // Report stops playback and opens feedback; unlike the other buttons it uses a plain click
        // listener.
        holder.reportBtn.setOnClickListener {
            MSAudioPlayer.stop()
            // report a problem
            MSServices.bizService?.gotoFeedbackActivity(activity, musicItem)
        }
        holder.clipBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onMusicClipClick(musicItem, holder)
            }
        })
        holder.actionBtn.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onMusicActionClick(musicItem, holder)
            }
        })
        // The row itself starts or stops preview playback.
        holder.contentView.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                onItemClick(musicItem)
            }
        })
    }

    /**
     * Only the cover is redrawn for PAYLOAD_PLAYPARTION; any other payload changes nothing.
     */
    override fun convertPayloads(holder: FeatureViewHolder, item: MusicItem?, payloads: MutableList<Any>) {
        if (payloads.contains(PAYLOAD_PLAYPARTION)) {
            item?.let {
                holder.coverContainer.changeState(it.imgUrl, it.prepareState, it.playState)
            }
        }
    }

    /**
     * Views are looked up once per holder; contentView is the row root, used for the row click.
     */
    class FeatureViewHolder(view: View) : BaseViewHolder(view) {
        lateinit var coverContainer: MusicCoverLayout
        lateinit var nameTv: TextView
        lateinit var providerTv: TextView
        lateinit var actionBtn: TextView
        lateinit var clipBtn: ImageView
        lateinit var reportBtn: ImageView
        lateinit var lyricIcon: TextView
        lateinit var bottomLayout: View
        lateinit var musicDuration: TextView
        lateinit var contentView: View

        init {
            coverContainer = view.findViewById<MusicCoverLayout>(R.id.music_cover_container)
            nameTv = view.findViewById<TextView>(R.id.music_name)
            providerTv = view.findViewById<TextView>(R.id.providedTv)
            actionBtn = view.findViewById<TextView>(R.id.musicAction)
            clipBtn = view.findViewById<ImageView>(R.id.musicClip)
            reportBtn = view.findViewById<ImageView>(R.id.reportIv)
            lyricIcon = view.findViewById<TextView>(R.id.music_lyric)
            bottomLayout = view.findViewById<View>(R.id.musicBottom)
            musicDuration = view.findViewById<TextView>(R.id.music_time)
            contentView = view
        }
    }
}
