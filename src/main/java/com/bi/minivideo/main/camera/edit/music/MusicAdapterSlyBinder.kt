/*
 * Connects the Sly bus to MusicAdapter: messages() declares the two event classes to receive, and
 * handlerMessage routes each Message to the adapter method that matches the type of its obj. The
 * adapter is held weakly, so the binder does not keep it alive, and events that arrive after the
 * adapter is collected are dropped.
 */
package com.bi.minivideo.main.camera.edit.music

import android.os.Message
import com.bi.musicstore.music.downloader.MSDownloadStateChangedEvent
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class MusicAdapterSlyBinder(adapter: MusicAdapter, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler{

    private val target : WeakReference<MusicAdapter> = WeakReference(adapter)

    override fun handlerMessage(message: Message?) {
        val adapter : MusicAdapter = target.get() ?: return

        // A null message, or one whose obj is neither type, is ignored.
        if (message?.obj is MSDownloadStateChangedEvent) adapter.refreshMusicDownloadState(message.obj as MSDownloadStateChangedEvent)

        if (message?.obj is MSPlayerPreparedEvent) adapter.onMusicPrepareState(message.obj as MSPlayerPreparedEvent)
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val messages = arrayListOf<SlyBridge.IMessage>()
        messages.add(
                SlyBridge.IMessage(
                        MSDownloadStateChangedEvent::class.java,
                        true, false, 0
                )
        )
        messages.add(
                SlyBridge.IMessage(
                        MSPlayerPreparedEvent::class.java,
                        true, false, 0
                )
        )
        return messages
    }
}
