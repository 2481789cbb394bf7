/*
 * Routes Sly messages to the four @MessageBinding handlers of MusicFeaturedAdapter. It holds the
 * adapter weakly and checks each message object's runtime type to pick the handler. messages()
 * lists the same four event classes.
 */
package com.bi.musicstore.music.ui.adapter

import android.os.Message
import com.bi.musicstore.music.downloader.MSDownloadStateChangedEvent
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerPreparedEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import tv.athena.core.sly.SlyBridge
import java.lang.ref.WeakReference

/**
 * Dispatches Sly messages to the @MessageBinding handlers of the adapter.
 */
class `MusicFeaturedAdapter$$SlyBinder`(adapter: MusicFeaturedAdapter, private val messageDispatcher: SlyBridge) :
    SlyBridge.IMessageHandler {

    /**
     * Weak, so this binder does not keep the adapter alive; messages after it is collected are
     * dropped.
     */
    private val target = WeakReference(adapter)

    override fun handlerMessage(msg: Message) {
        val onlyTarget = target.get() ?: return

        // The checks are independent, so an object matching several types would reach each
        // matching handler.
        if (msg.obj is MSPlayerPreparedEvent) {
            onlyTarget.onMSPlayerPreparedEvent(msg.obj as MSPlayerPreparedEvent)
        }

        if (msg.obj is MSDownloadStateChangedEvent) {
            onlyTarget.refreshMusicDownloadState(msg.obj as MSDownloadStateChangedEvent)
        }

        if (msg.obj is MSPlayerStateChangedEvent) {
            onlyTarget.onMSPlayerStateChangedEvent(msg.obj as MSPlayerStateChangedEvent)
        }

        if (msg.obj is MSPlayerErrorEvent) {
            onlyTarget.onMSPlayerErrorEvent(msg.obj as MSPlayerErrorEvent)
        }

    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val messages = arrayListOf<SlyBridge.IMessage>()
        // All four event classes are registered with the same flags.
        messages.add(SlyBridge.IMessage(MSPlayerPreparedEvent::class.java, true, false, 0))
        messages.add(SlyBridge.IMessage(MSDownloadStateChangedEvent::class.java, true, false, 0))
        messages.add(SlyBridge.IMessage(MSPlayerStateChangedEvent::class.java, true, false, 0))
        messages.add(SlyBridge.IMessage(MSPlayerErrorEvent::class.java, true, false, 0))

        return messages
    }

}
