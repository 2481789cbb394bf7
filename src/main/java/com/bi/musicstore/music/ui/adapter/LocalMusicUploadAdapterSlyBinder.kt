/*
 * Delivers Sly messages to a LocalMusicUploadAdapter without keeping it alive: the adapter is held
 * weakly, and messages that arrive after it is collected are dropped.
 */
package com.bi.musicstore.music.ui.adapter

import android.os.Message
import com.bi.musicstore.music.player.MSPlayerErrorEvent
import com.bi.musicstore.music.player.MSPlayerStateChangedEvent
import java.lang.ref.WeakReference
import tv.athena.core.sly.SlyBridge

class `LocalMusicUploadAdapter$$SlyBinder`(adapter: LocalMusicUploadAdapter, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {
    private val target: WeakReference<LocalMusicUploadAdapter> = WeakReference(adapter)

    override fun handlerMessage(message: Message) {
        val targetObject = target.get() ?: return
        // Each message is matched by its payload type, so either event class reaches its handler
        // and any other object is ignored.
        message.obj?.also { if (it is MSPlayerErrorEvent) targetObject.onMSPlayerErrorEvent(it) }
        message.obj?.also { if (it is MSPlayerStateChangedEvent) targetObject.onMSPlayerStateChangedEvent(it) }
    }

    override fun messages(): ArrayList<SlyBridge.IMessage> {
        val messages: ArrayList<SlyBridge.IMessage> = ArrayList()
        messages.add(SlyBridge.IMessage(MSPlayerErrorEvent::class.java, true, false, 0L))
        messages.add(SlyBridge.IMessage(MSPlayerStateChangedEvent::class.java, true, false, 0L))
        return messages
    }
}
