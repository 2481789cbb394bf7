/*
 * Shows a list of MusicInfo rows and decides what a tap does: selection moves in the shared
 * MusicEditViewModel, and a per-item state number chooses between notifying the listener, starting
 * a download or opening the clip dialog on the hosting MusicEditFragment. Bound rows read that
 * state to show a spinner or the clip icon. Downloads start here and finish through Sly bus
 * events, which arrive only while the adapter is subscribed, between attach and detach or
 * onDestroy. downloadingItem and pendingAction carry a download's context from its start to its
 * completion event.
 */
package com.bi.minivideo.main.camera.edit.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bi.baseapi.service.image.IImageService
import tv.athena.util.NetworkUtils
import com.bi.baseui.dialog.LoadingDialog
import com.bi.baseui.dialog.ProgressLoadingDialog
import com.bi.baseui.utils.ToastUtils
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.MusicEditFragment
import com.bi.minivideo.main.camera.edit.viewmodel.MusicEditViewModel
import com.bi.minivideo.main.camera.record.game.http.LegacyShareUtils
import com.bi.minivideo.main.camera.record.game.http.MusicBeatConfig
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.downloader.MSDownloadStateChangedEvent
import com.bi.musicstore.music.downloader.MSDownloader
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import com.bi.musicstorewrapper.MusicInfo
import com.yy.mobile.ui.widget.MarqueeTextView
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.valid.BlankUtil
import io.reactivex.functions.Consumer
import app.log2.LogFacade
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

class MusicAdapter(val fragment: Fragment, private val musicViewModel: MusicEditViewModel) : RecyclerView.Adapter<MusicAdapter.ViewHolder>() {

    /**
     * Must be set through setItemSelectListener before a tap reaches selectMusic, or reading it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var itemSelectListener: ItemSelectListener
    private val musicList = ArrayList<MusicInfo>()
    private var loadingDialog: LoadingDialog? = null
    private var progressDialog: ProgressLoadingDialog? = null
    /**
     * Only one download is tracked: starting another replaces it, and events for other ids are
     * ignored.
     */
    private var downloadingItem: MusicItem? = null
    /**
     * Holds actionEdit or actionClip and decides what a FINISH event does; resetDownloadState
     * leaves it as it is.
     */
    private var pendingAction = 0
    private var lastClickTime = 0L
    private val actionEdit = 1
    private val actionClip = 2

    companion object

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val musicName: MarqueeTextView = v.findViewById(R.id.music_name)
        private val musicImage: ImageView = v.findViewById(R.id.music_image)
        private val musicClipLayoutView: View = v.findViewById(R.id.music_clip_layout)
        private val musicClipIcon: ImageView = v.findViewById(R.id.music_clip)
        private val musicPrepare: ProgressBar = v.findViewById(R.id.music_prepare)

        companion object

        fun getMusicName(): MarqueeTextView {
            return musicName
        }

        fun getPrepareProgress(): ProgressBar {
            return musicPrepare
        }

        fun getMusicImage(): ImageView {
            return musicImage
        }

        fun getClipLayout(): View {
            return musicClipLayoutView
        }

        fun getClipIcon(): ImageView {
            return musicClipIcon
        }
    }

    interface ItemSelectListener {
        fun onItemSelected(info: MusicInfo)
    }

    override fun getItemCount(): Int {
        return musicList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.edit_music_item, parent, false)
        return ViewHolder(view)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        MLog.info("MusicAdapter", "onAttachedToRecyclerView")
        super.onAttachedToRecyclerView(recyclerView)
        // Registers the @MessageBinding methods for download and player events.
        Sly.subscribe(this)
    }

    fun onDestroy() {
        // Unsubscribes from the bus, as detach also does.
        Sly.unSubscribe(this)
        MLog.info("MusicAdapter", "onDestroy")
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        MLog.info("MusicAdapter", "onDetachedFromRecyclerView")
        super.onDetachedFromRecyclerView(recyclerView)
        Sly.unSubscribe(this)
    }

    /**
     * Copies the given items instead of keeping the caller's list; null leaves the adapter empty.
     */
    fun updateMusicList(list: List<MusicInfo>?) {
        musicList.clear()
        list?.let { musicList.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val musicInfo: MusicInfo = musicList[position]
        holder.getMusicName().text = musicInfo.name
        // position is captured at bind time, so it stays valid only until the list changes and the
        // row is bound again.
        holder.itemView.setOnClickListener {
            onItemClick(musicInfo, position, it)
        }
        updateItemView(position, musicInfo, holder)
    }

    private fun onItemClick(musicInfo: MusicInfo, position: Int, v: View) {
        // Moves the selection from the view model's positionMusic to the tapped row. The old item
        // goes back to state 0 and is unselected. Its row is redrawn only when the stored position
        // belongs to the tab shown now, because a position from another tab does not index this
        // list.
        val preMusicInfo: MusicInfo? = musicViewModel.positionMusic
        if(preMusicInfo != null){
            if(preMusicInfo != musicInfo){
                preMusicInfo.state = 0
                preMusicInfo.position = position
                preMusicInfo.selected = false
                if(musicViewModel.currentPosition.tabId == musicViewModel.currentTabId){
                    notifyItemChangedSafely(musicViewModel.currentPosition.position)
                }
            }
        }

        musicViewModel.currentPosition.tabId = musicViewModel.currentTabId
        musicViewModel.currentPosition.position = position
        musicInfo.selected = true
        // Selection flags change on every tap, but selectMusic runs only after more than 500 ms
        // since the last accepted tap. For example, taps at 1000, 1300 and 1600 ms run it at 1000
        // and 1600, since lastClickTime stays at 1000.
        if (System.currentTimeMillis() - lastClickTime > 500L) {
            //防止极短时间内快速点击多个配乐
            selectMusic(musicInfo)
            lastClickTime = System.currentTimeMillis()
        }
    }

    fun checkNetToast(): Boolean {
        val isNetworkCapable: Boolean = NetworkUtils.isNetworkCapable()
        if (!isNetworkCapable) {
            ToastUtils.showToast(fragment.getString(R.string.str_network_not_capable))
        }
        return isNetworkCapable
    }

    /**
     * Binding also writes back: a selected row records its position and tab in the view model, and
     * an unselected row is reset to state 0, so a state other than 0 lasts only on the selected
     * item.
     */
    private fun updateItemView(position: Int, musicInfo: MusicInfo, viewHolder: ViewHolder) {
        if (musicInfo == musicViewModel.noMusicItem){
            viewHolder.getMusicImage().setImageResource(R.drawable.musicpanel_none)
        }else{
            // Falls back to the placeholder when there is no image URL and when no IImageService
            // is registered.
            musicList[position].imgUrl?.let {
                val imageService = Axis.getService(IImageService::class.java)
                imageService?.universalLoadUrl(it, viewHolder.getMusicImage(), R.drawable.img_no_musicpic, -1)
                        ?: viewHolder.getMusicImage().setImageResource(R.drawable.img_no_musicpic)
            } ?: kotlin.run {
                viewHolder.getMusicImage().setImageResource(R.drawable.img_no_musicpic)
            }
        }
        if (musicInfo.selected) {
            musicViewModel.currentPosition.position = position
            musicViewModel.currentPosition.tabId = musicViewModel.currentTabId
            if(musicInfo == musicViewModel.noMusicItem){
                viewHolder.getPrepareProgress().visibility = View.INVISIBLE
                viewHolder.getClipLayout().visibility = View.VISIBLE
                viewHolder.getClipIcon().visibility = View.INVISIBLE
            }else{
                viewHolder.getClipLayout().visibility = View.VISIBLE
                viewHolder.getClipIcon().visibility = View.VISIBLE

                // State 1 shows a running spinner instead of the icon, state 2 shows the icon, and
                // state 3 only hides the spinner; any other value leaves the icon visible.
                when (musicInfo.state) {
                    1 -> {
                        viewHolder.getClipIcon().visibility = View.INVISIBLE
                        viewHolder.getPrepareProgress().visibility = View.VISIBLE
                        viewHolder.getPrepareProgress().isIndeterminate = false
                        // Switching the mode off and then on makes the ProgressBar apply
                        // indeterminate mode again on each bind, because setting the same value
                        // has no effect.
                        viewHolder.getPrepareProgress().isIndeterminate = true
                    }
                    2 -> {
                        viewHolder.getPrepareProgress().visibility = View.INVISIBLE
                        viewHolder.getClipIcon().visibility = View.VISIBLE
                    }
                    3 -> {
                        viewHolder.getPrepareProgress().visibility = View.INVISIBLE
                    }
                }
            }

            viewHolder.getMusicName().setMarquee(true)
            viewHolder.getMusicName().requestFocus()
        } else {
            viewHolder.getPrepareProgress().visibility = View.INVISIBLE
            musicInfo.state = 0
            viewHolder.getClipLayout().visibility = View.INVISIBLE
            viewHolder.getMusicName().setMarquee(false)
            viewHolder.getMusicName().clearFocus()
        }
    }


    /**
     * The no-music entry always moves to state 1 and goes to the listener. Other items look up a
     * local MusicItem. In state 0, a local item gets its paths copied and becomes state 2; without
     * one, an online tap moves to state 1 for the listener, and an offline tap sets state 2 and
     * stops playback. In state 2, a tap opens the clip dialog, or downloads first and moves to
     * state 3. States 1 and 3 do nothing.
     */
    fun selectMusic(musicInfo: MusicInfo) {
        if(musicInfo == musicViewModel.noMusicItem){
            musicInfo.state = 1
            itemSelectListener.onItemSelected(musicInfo)
            if(musicViewModel.currentPosition.tabId == musicViewModel.currentTabId){
                notifyItemChangedSafely(musicViewModel.currentPosition.position)
            }
            return
        }
        val local: Boolean = musicInfo.isLocalMusic
        val musicId: Long = musicInfo.id
        val musicItem: MusicItem? = musicViewModel.getMusicItem(musicId, local)
        when (musicInfo.state) {
            0 -> {
                if (musicItem == null) {
                    if (checkNetToast()) {
                        musicInfo.state = 1
                        itemSelectListener.onItemSelected(musicInfo)
                    } else {
                        musicInfo.state = 2
                        MSAudioPlayer.stop()
                    }
                } else {
                    applyMusicItem(musicInfo, musicItem)
                    musicInfo.state = 2
                    itemSelectListener.onItemSelected(musicInfo)
                }
                // Redraws the selected row so the new state shows, unless the stored position
                // belongs to another tab.
                if(musicViewModel.currentPosition.tabId == musicViewModel.currentTabId){
                    notifyItemChangedSafely(musicViewModel.currentPosition.position)
                }
            }
            2 -> {
                if (musicItem == null) {
                    downloadMusic(musicInfo, actionClip)
                    musicInfo.state = 3
                } else {
                    showClipFragment(musicItem, musicInfo.musicStartTime)
                }
                if(musicViewModel.currentPosition.tabId == musicViewModel.currentTabId){
                    notifyItemChangedSafely(musicViewModel.currentPosition.position)
                }

            }
        }
    }

    /**
     * Records the item and the action so refreshMusicDownloadState can match completion events by
     * id and act on them.
     */
    fun downloadMusic(musicInfo: MusicInfo, action: Int) {
        val music = LegacyShareUtils.getInstance().toMusicItem(musicInfo)
        MSDownloader.download(music)
        showDownloadDialog()
        downloadingItem = music
        pendingAction = action
    }

    fun applyMusicItem(musicInfo: MusicInfo, musicItem: MusicItem) {
        musicInfo.beatConfigPath = musicItem.beatConfigPath
        musicInfo.musicPath = musicItem.musicPath
    }

    /**
     * Does nothing if onLoading never ran or the dialog is no longer added.
     */
    @Synchronized
    fun onLoaded() {
        if (loadingDialog == null) {
            return
        }
        if (loadingDialog!!.isAdded) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * Builds the dialog only once, and dismisses any instance already showing before showing it
     * again.
     */
    fun onLoading() {
        loadingDialog?.dismiss()
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.Builder()
                    .canceledOnTouchOutside(false)
                    .showFullScreen(true)
                    .build()
        }
        loadingDialog!!.showDialog(fragment)
    }


    @MessageBinding
    fun onMusicPrepareState(busEventArgs: MSPlayerPreparedEvent) {
    }

    @MessageBinding
    fun refreshMusicDownloadState(busEventArgs: MSDownloadStateChangedEvent) {
        downloadingItem ?: return
        if (busEventArgs.music.id == downloadingItem?.id) {
            if (busEventArgs.music.state == MusicStoreAPI.DownLoadState.FINISH) {

                // Both actions start from time 0, and both need the fragment to be a
                // MusicEditFragment.
                if (pendingAction == actionEdit) {
                    (fragment as MusicEditFragment).playMusicItem(busEventArgs.music, 0)
                } else if (pendingAction == actionClip) {
                    showClipFragment(busEventArgs.music, 0)
                }
                // The elvis binds before ==, so with no positionMusic the id is compared with -1.
                // On a match the item becomes state 2 with the new path, so its next tap opens the
                // clip dialog.
                if (busEventArgs.music.id == musicViewModel.positionMusic?.id ?: -1L) {
                    musicViewModel.positionMusic?.state = 2
                    musicViewModel.positionMusic?.musicPath = busEventArgs.music.musicPath
                }

                resetDownloadState()
            } else if (busEventArgs.music.state == MusicStoreAPI.DownLoadState.ERROR) {
                // Going back to state 2 means a later tap retries the download if there is still
                // no local item.
                if (busEventArgs.music.id == musicViewModel.positionMusic?.id ?: -1L) {
                    musicViewModel.positionMusic?.state = 2
                }
                resetDownloadState()
            } else if (busEventArgs.music.state == MusicStoreAPI.DownLoadState.DOWNLOADING) {
                if (progressDialog?.isAdded == true) {
                    MLog.debug("MusicAdapter", "info.musicProgress = ${downloadingItem!!.musicProgress}")
                    // Progress comes from the tracked item, not from the event, and is scaled to
                    // 0..1: a musicProgress of 45 gives 0.45.
                    progressDialog?.setProgress(downloadingItem!!.musicProgress / 100.0f)
                    progressDialog?.setText(fragment.getString(R.string.loading))
                }
            }
        }
    }

    /**
     * Clearing downloadingItem makes refreshMusicDownloadState ignore every later event until the
     * next download starts.
     */
    fun resetDownloadState() {
        downloadingItem = null
        if (progressDialog?.isAdded == true) {
            MLog.info("MusicAdapter", "resetDownloadState")
            progressDialog?.setProgress(0f)
            progressDialog?.hide()
        }
    }

    fun setItemSelectListener(listener: ItemSelectListener) {
        itemSelectListener = listener
    }

    /**
     * Built once and reused; its dismiss callback sets progress back to zero for the next
     * download.
     */
    private fun showDownloadDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressLoadingDialog.Builder()
                    .text(fragment.getString(R.string.loading))
                    .cancelable(false)
                    .build()
            progressDialog!!.setDialogListener(object : ProgressLoadingDialog.DialogListener {
                override fun onCancel() {
                    MLog.debug("MusicAdapter", "onCancel")
                }

                override fun onDismiss() {
                    MLog.debug("MusicAdapter", "onDismiss")
                    progressDialog!!.setProgress(0f)
                }

            })
        }
        progressDialog!!.show(fragment, "MusicEditFragment_download")
    }

    /**
     * When the beat config is not cached but a path exists, it is fetched first behind the loading
     * dialog. The clip dialog opens after both success and error, so a failed fetch only delays
     * it.
     */
    fun showClipFragment(musicStoreInfo: MusicItem, startMusicTime: Int) {
        MSAudioPlayer.stop()
        val musicBeatConfig: MusicBeatConfig? = LegacyShareUtils.getInstance().getCachedMusicBeatConfig(musicStoreInfo.id)
        if (musicBeatConfig == null && !BlankUtil.isBlank(musicStoreInfo.beatConfigPath)) {
            onLoading()
            LegacyShareUtils.getInstance()
                    .getMusicBeatConfig(musicStoreInfo.id, musicStoreInfo.beatConfigPath)
                    .subscribe(Consumer<MusicBeatConfig> {
                        onLoaded()
                        (fragment as MusicEditFragment).showMusicClipDialog(musicStoreInfo, startMusicTime)
                    }, Consumer<Throwable> { throwable ->
                        MLog.error("MusicAdapter", "getMusicBeatConfig ", throwable)
                        onLoaded()
                        (fragment as MusicEditFragment).showMusicClipDialog(musicStoreInfo, startMusicTime)
                    })
        } else {
            (fragment as MusicEditFragment).showMusicClipDialog(musicStoreInfo, startMusicTime)
        }
    }

    /**
     * Positions at or beyond the list size are logged instead of notified, and any throwable from
     * notifyItemChanged is logged instead of thrown.
     */
    fun notifyItemChangedSafely(pos: Int) {
        try {
            if (pos < musicList.size) {
                notifyItemChanged(pos)
            } else {
                MLog.error("MusicAdapter", "Can not notifyItemChanged for position %s musicList size %s", pos, musicList.size)
            }
        } catch (e: Throwable) {
            LogFacade.errorWithCause("MusicAdapter", "NotifyItemChanged Error", e)
        }
    }
}
