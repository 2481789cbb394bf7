/*
 * Builds a download task for an effect video, deriving the target path from id, type and url.
 */
package com.ai.material.pro.ui.panel.download

import com.ai.material.pro.bean.EffectItem

class EffectDownloadTask(effectItem: EffectItem) : BaseDownloadTask<EffectItem>(effectItem) {
    override val id: Long = extData.id.toLong()
    override val url: String = extData.videoSource
    override var type = TYPE_EFFECT

    init {
        // When createPath returns null, the path falls back to an empty string.
        path = ProDownloadService.createPath(id, type, url) ?: ""
    }
}
