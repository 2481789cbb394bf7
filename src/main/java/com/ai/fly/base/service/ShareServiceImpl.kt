package com.ai.fly.base.service

import app.prefs.CommonPrefs
import com.ai.fly.base.bean.WhatsAppShareListener
import tv.athena.annotation.ServiceRegister
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The share channels in the order the share sheet offers them: the one last used first, kept in the
 * app's preferences across starts, then the others in their usual order. Keeps who listens for the
 * result of a WhatsApp share.
 */
@ServiceRegister(serviceInterface = ShareService::class)
class ShareServiceImpl : ShareService {

    private val whatsAppShareListeners = CopyOnWriteArrayList<WhatsAppShareListener>()

    override fun registerWhatsAppShareListener(listener: WhatsAppShareListener) {
        whatsAppShareListeners.addIfAbsent(listener)
    }

    override fun unRegisterWhatsAppShareListener(listener: WhatsAppShareListener) {
        whatsAppShareListeners.remove(listener)
    }

    override fun getShareList(from: String?): List<String> {
        val last = CommonPrefs.instance().getString(KEY_LAST_SHARE_CHANNEL, "")
        return CHANNELS.sortedBy { if (it == last) 0 else 1 }
    }

    override fun saveShareList(channel: String) {
        CommonPrefs.instance().putString(KEY_LAST_SHARE_CHANNEL, channel)
    }

    companion object {
        private const val KEY_LAST_SHARE_CHANNEL = "last_share_channel"

        /** The channels the share sheet handles, by the names its tap handler knows. */
        private val CHANNELS = listOf("WhatsApp", "Facebook", "Instagram", "Messenger", "Tiktok", "Other")
    }
}
