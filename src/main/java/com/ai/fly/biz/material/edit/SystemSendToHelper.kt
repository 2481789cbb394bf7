package com.ai.fly.biz.material.edit

import android.content.Intent
import android.net.Uri
import com.yy.bi.videoeditor.bean.PresetInputData
import java.io.Serializable

/**
 * Reads a system "send to" share (ACTION_SEND / ACTION_SEND_MULTIPLE of images or videos) into the
 * params the edit screen takes: the template to open ("bi_id", as the edit route names it) and the
 * shared media.
 */
object SystemSendToHelper {

    class SendToParams(
        val materialId: String?,
        val mimeType: String,
        val uris: ArrayList<String>
    ) : Serializable

    /** The send-to params of [intent], or null when it is not a share of images or videos. */
    fun getSendToParams(intent: Intent): SendToParams? {
        val action = intent.action
        if (action != Intent.ACTION_SEND && action != Intent.ACTION_SEND_MULTIPLE) return null
        val type = intent.type ?: return null
        if (!type.startsWith("image/") && !type.startsWith("video/")) return null
        val uris = ArrayList<String>()
        if (action == Intent.ACTION_SEND) {
            intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { uris.add(it.toString()) }
        } else {
            intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.mapTo(uris) { it.toString() }
        }
        if (uris.isEmpty()) return null
        return SendToParams(intent.getStringExtra("bi_id"), type, uris)
    }

    fun parseParams(intent: Intent): SendToParams? = getSendToParams(intent)

    /** The editor's preset input for a send-to share; null when the editor was not opened by one. */
    @JvmStatic
    fun getPresetInputData(params: SendToParams?): PresetInputData? = params?.let { PresetInputData() }
}
