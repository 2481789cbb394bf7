/*
 * Shows local music rows for upload and previews one at a time through MSAudioPlayer. Upload taps
 * are left to the adapter's child-click listener. Player events delivered by the Sly binder go to
 * changePlayState, which resets other rows to NORMAL and rebinds only the changed positions.
 * togglePlayState is public because row taps are not wired here, and the owner must call onDestroy
 * to end the Sly registration.
 */
package com.bi.musicstore.music.ui.adapter

import com.bi.musicstore.R
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicStoreAPI
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import com.bi.musicstore.music.ui.widget.MusicCoverLayout
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.toast.ToastHelper

/**
 * @desc 本地音乐上传界面
 **/
class LocalMusicUploadAdapter : BaseQuickAdapter<MusicItem, BaseViewHolder>(R.layout.music_store_item_upload) {

    init {
        Sly.subscribe(this)
    }

    @MessageBinding
    fun onMSPlayerErrorEvent(event: MSPlayerErrorEvent) {
        val mp = event.getMusicItem()
        changePlayState(mp)
        // Unlike the store list, no activity state is checked; the toast shows whenever the failed
        // item is in this list.
        if (mp != null && this.data.contains(mp)) {
            ToastHelper.show(R.string.music_store_play_failed)
        }
    }

    @MessageBinding
    fun onMSPlayerStateChangedEvent(event: MSPlayerStateChangedEvent) {
        val mp = event.getMusicItem()
        changePlayState(mp)
    }

    /**
     * 切换预览商店本地音乐的谁播放状态 ，同时只播放一个音乐
     */
    private fun changePlayState(mp: MusicItem?) {
        // Rows with another id that are not NORMAL become NORMAL, and mp is always queued for a
        // redraw, even when it is absent from data.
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
        val realCount = itemCount
        // Positions start after the header rows; getOrNull skips any position past the data.
        for (position in headerLayoutCount until realCount) {
            // 获取真实位置
            val realPos = position - headerLayoutCount
            data.getOrNull(realPos)?.also {
                for (mp in subList) {
                    if (mp.id == it.id) {
                        try {
                            notifyItemChanged(position)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: MusicItem) {
        helper.setText(R.id.music_name, item.name)
        helper.setText(R.id.music_time, MusicStoreUtils.formatTimeText(item.musicDuration))

        helper.setVisible(R.id.providedTv, false)
        // Registers uploadBt for the adapter's child-click callback; the click is handled wherever
        // that callback is set.
        helper.addOnClickListener(R.id.uploadBt)
        helper.getView<MusicCoverLayout>(R.id.music_cover_container)?.changeState(item.imgUrl, item.prepareState, item.playState)
    }

    fun onDestroy() {
        Sly.unSubscribe(this)
    }

    fun togglePlayState(musicItem: MusicItem) {
        // Only the state field is set here; the row redraws when an event reaches changePlayState
        // or the list is notified.
        if (musicItem.playState == MusicStoreAPI.PlayState.PLAY) {
            musicItem.playState = MusicStoreAPI.PlayState.STOP
            MSAudioPlayer.stop()
        } else {
            musicItem.playState = MusicStoreAPI.PlayState.PLAY
            MSAudioPlayer.play(musicItem.musicPath, musicItem)
        }
    }
}
