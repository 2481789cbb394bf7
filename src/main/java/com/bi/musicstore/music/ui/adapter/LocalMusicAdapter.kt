/*
 * Lists local music items, previews one at a time through the shared MSAudioPlayer, and hands a
 * chosen item back to the hosting activity, optionally after cropping it. Player error and state
 * events arrive through Sly and go to changePlayState, which resets the other rows and rebinds
 * only the rows that changed. The use button either returns the item at once or runs
 * MyMusicCropper behind a progress dialog. The cropper and dialog fields are shared by the crop
 * callbacks, the dialog's cancel listener and onDestroy, which the owner must call.
 */
package com.bi.musicstore.music.ui.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.log2.LogFacade
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import com.bi.musicstore.music.ui.MSBaseActivity
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import com.bi.musicstore.music.ui.widget.MusicCoverLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.bi.musicstore.music.utils.MyMusicCropper
import com.bi.musicstore.music.utils.NoDoubleClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ycloud.api.process.MediaListener
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.common.FileUtils
import tv.athena.util.toast.ToastHelper

class LocalMusicAdapter(private val activity: MSBaseActivity,private val onMusicClipListener: OnMusicClipListener)
    : BaseQuickAdapter<MusicItem, LocalMusicAdapter.MusicViewHolder>(R.layout.music_store_item_music) {

    init {
        Sly.subscribe(this)
    }

    private var progressDialog: MSProgressDialog? = null

    /**
     * The crop in progress, if any; startCrop sets it, and its end and error callbacks clear it so
     * that a later dialog cancel or onDestroy has nothing to act on.
     */
    private var musicCropper: MyMusicCropper? = null

    class MusicViewHolder(view: View) : BaseViewHolder(view) {
        var providerTv: TextView
        var nameTv: TextView
        var musicDuration: TextView
        var actionBtn: TextView
        var clipBtn: ImageView
        var contentView: MusicCoverLayout
        var bottomLayout: View

        init {
            contentView = view.findViewById(R.id.music_cover_container)
            nameTv = view.findViewById(R.id.music_name)
            providerTv = view.findViewById(R.id.providedTv)
            actionBtn = view.findViewById(R.id.musicAction)
            clipBtn = view.findViewById(R.id.musicClip)
            musicDuration = view.findViewById(R.id.music_time)
            bottomLayout = view.findViewById(R.id.musicBottom)
        }
    }

    /**
     * Play states are reset even when the failed item belongs to another list; the toast shows
     * only for an item in this adapter's data while the activity is alive.
     */
    @MessageBinding
    fun onMSPlayerErrorEvent(event: MSPlayerErrorEvent) {
        val mp = event.getMusicItem()
        changePlayState(mp)
        if (mp != null && this.data.contains(mp) && !activity.isFinishing && !activity.isDestroyed) {
            ToastHelper.show(R.string.music_store_play_failed)
        }
    }

    @MessageBinding
    fun onMSPlayerStateChangedEvent(event: MSPlayerStateChangedEvent) {
        val mp = event.getMusicItem()
        changePlayState(mp)
    }

    override fun convert(helper: MusicViewHolder, item: MusicItem) {
        helper.nameTv.text = item.name
        helper.musicDuration.text = MusicStoreUtils.formatTimeText(item.musicDuration)
        // 音乐商店中不需要音乐提供商
        helper.providerTv.visibility = View.GONE
        // The bottom bar and clip button appear only in PLAY or STOP; any other state, such as
        // NORMAL after changePlayState resets a row, hides them.
        when (item.playState) {
            MusicStoreAPI.PlayState.STOP,MusicStoreAPI.PlayState.PLAY -> {
                helper.bottomLayout.visibility = View.VISIBLE
                helper.clipBtn.visibility = View.VISIBLE
            }
            else -> {
                helper.bottomLayout.visibility = View.GONE
                helper.clipBtn.visibility = View.GONE
            }
        }

        helper.contentView.changeState(item.imgUrl, item.prepareState, item.playState)

        // Listeners are replaced on every bind so that each one captures the item currently shown
        // in this recycled holder.
        helper.actionBtn.setOnClickListener(object :NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                interceptUseMusic(item)
            }
        })

        helper.clipBtn.setOnClickListener(object :NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                // 点击剪辑文件的时候, 如果正在播放则停止播放
                if (item.playState == MusicStoreAPI.PlayState.PLAY && FileUtils.isFileExists(item.musicPath)) {
                    // stopMusic also rebinds every row, so the clip listener receives the item
                    // already marked STOP.
                    stopMusic(item)
                }
                onMusicClipListener.onClipClick(item)
            }
        })
        // 点击音乐后,播放或者停止播放
        helper.itemView.setOnClickListener(object :NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                togglePlayState(item)
            }
        })
    }


    /**
     * 切换音乐的播放状态
     */
    private fun togglePlayState(item: MusicItem) {
        // 点击音乐后,播放或者停止播放
        if (item.playState == MusicStoreAPI.PlayState.PLAY) {
            // The state changes before the player call and nothing is notified here; the row
            // redraws only when changePlayState or another notify rebinds it.
            item.playState = MusicStoreAPI.PlayState.STOP
            MSAudioPlayer.stop()
        } else {
            item.playState = MusicStoreAPI.PlayState.PLAY
            MSAudioPlayer.play(item.musicPath, item)
        }
    }

    /**
     * Ends the registration made in init, then cancels and releases a running crop; musicCropper
     * itself is not cleared here.
     */
    fun onDestroy() {
        Sly.unSubscribe(this)
        musicCropper?.cancel()
        musicCropper?.release()
    }

    /**
     * 切换预览商店本地音乐的谁播放状态 ，同时只播放一个音乐
     */
    private fun changePlayState(mp: MusicItem?) {
        // Every item with a different id that is not NORMAL becomes NORMAL and is queued, and mp
        // is queued unchanged. Example: with rows A(PLAY), B(STOP) and C(NORMAL), an event for C
        // yields [A, B, C], while a null mp resets and yields only A and B.
        val needChangeState = mutableListOf<MusicItem>()
        (data).forEach {
            if (mp == null || mp.id != it.id) {
                if (it.playState != MusicStoreAPI.PlayState.NORMAL) {
                    it.playState = MusicStoreAPI.PlayState.NORMAL
                    needChangeState.add(it)
                }
            }
        }
        // 当前的item正在播放或者出错需要更新ui
        mp?.let {
            needChangeState.add(it)
        }
        notifyPlayStateChanged(needChangeState)
    }

    /**
     * 通知所有状态发生变化的 item 重新绑定
     */
    private fun notifyPlayStateChanged(subList: MutableList<MusicItem>) {
        // Walks adapter positions after the header rows and maps each one to a data index, so with
        // one header, position 3 maps to data[2]. getOrNull skips positions past the data, such as
        // footers, and only rows whose id is in subList are rebound.
        val realCount = itemCount
        for (position in headerLayoutCount until realCount) {
            // 获取真实位置
            val realPos = position - headerLayoutCount
            data.getOrNull(realPos)?.also {
                for (mp in subList) {
                    if (mp.id == it.id) {
                        try {
                            // Failures are only printed, so one bad position does not stop the
                            // loop.
                            notifyItemChanged(position)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    private fun stopMusic(item: MusicItem) {
        if (MusicStoreAPI.PlayState.PLAY == item.playState) {
            // 停止音乐播放
            item.playState = MusicStoreAPI.PlayState.STOP
            MSAudioPlayer.stop()
            // Rebinds all rows rather than one position; nothing happens unless the item was in
            // PLAY.
            notifyDataSetChanged()
        }
    }

    private fun interceptUseMusic(item: MusicItem) {
        val option = MSServices.launchOption
        // With no launch option the item is cropped to a length of 20. A needRealClip of false, or
        // a clipDurationS of 0 or less, sends the item straight to useMusic.
        val needClip = option?.needRealClip ?: true
        val duration = option?.clipDurationS ?: 20L
        // 外部直接使用本地音乐文件，不需要裁剪
        if (needClip&&duration>0) {
            showProgressDialog()

            // The crop starts at 0, and its length is read from the launch option again, with the
            // same default, narrowed to Int.
            val source = item.musicPath
            // 需要裁剪音乐
            startCrop(item, source, 0, (MSServices.launchOption?.clipDurationS ?: 20L).toInt())
        } else {
            useMusic(item)
        }
    }

    /**
     * 使用本地音乐
     */
    internal fun useMusic(item: MusicItem) {
        MSAudioPlayer.stop()
        // The returned length is the player's duration divided by 1000, which gives seconds if the
        // player reports milliseconds. It is measured from the cropped file when one exists;
        // otherwise musicPath must be non-null here or this line throws.
        val measuredPath = item.musicClipPath?.takeIf { FileUtils.isFileExists(it) } ?: item.musicPath!!
        activity.returnResult(item, 0, MSAudioPlayer.getDuration(measuredPath)/1000 )
    }

    @SuppressLint("CheckResult")
    private fun startCrop(item: MusicItem, source: String?, start: Int, duration: Int) {
        // A new cropper is made for each crop and stored in musicCropper, so the dialog's cancel
        // listener and onDestroy can reach it.
        MyMusicCropper().apply {
            musicCropper = this
            setMediaListener(object :MediaListener {

                override fun onProgress(progress: Float) {
                    // Callbacks may arrive off the UI thread, so dialog work is posted; a progress
                    // of 0.37 shows as 37.
                    activity.runOnUiThread { progressDialog?.setProgress((progress * 100).toInt()) }
                }

                override fun onEnd() {
                    // musicCropper 会出现被置空的情况
                    musicCropper?.release()
                    musicCropper = null
                    // useMusic runs after the crop ends, so it measures musicClipPath, which
                    // startCrop set to the crop output.
                    activity.runOnUiThread {
                        hideProgressDialog()
                        useMusic(item)
                    }
                }

                override fun onExtraInfo(what: Int, extra: String?) {

                }

                override fun onError(code: Int, message: String?) {
                    musicCropper?.release()
                    musicCropper = null
                    LogFacade.d("LocalMusicAdapter", "onError() called with: p0 = $code, p1 = $message")
                    activity.runOnUiThread {
                        hideProgressDialog()
                        // Dropping the dialog makes the next showProgressDialog build a new one;
                        // the item is not returned after a failed crop.
                        progressDialog = null
                    }
                }
            })
            // 放到私有路径
            val output = MusicStoreUtils.getCropOutputPath()
            // The clip path is set before cropping starts and is not cleared on error; useMusic
            // uses it only when a file exists there.
            item.musicClipPath = output
            startCrop(source, start / 1000, duration, output)
        }
    }

    internal fun hideProgressDialog() {
        progressDialog?.also {
            if (it.isShowing) it.dismiss()
        }
    }

    private fun showProgressDialog() {
        // No dialog is built for a finishing or destroyed activity, but interceptUseMusic still
        // starts the crop, with no progress shown.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        if (progressDialog == null) {
            progressDialog = MSProgressDialog(activity).also {
                it.setMessage(it.context.getString(R.string.music_store_loading))
                it.setCanceledOnTouchOutside(false)
                // Cancelling the dialog cancels the running crop; touches outside the dialog do
                // not cancel it.
                it.setOnCancelListener { musicCropper?.cancel() }
            }
        }

        // The dialog is not shown again while it is already visible.
        progressDialog?.takeIf { !it.isShowing }?.show()
    }

}
