/*
 * Wraps an effect item as a download task. Its id and url are copied from the item once, at
 * construction.
 */
package app.template.download

import com.ai.material.pro.bean.EffectItem
import com.dralavo.templatemaker.download.ComponentDownloadService
import tv.athena.core.axis.Axis

class EffectDownloadTask2(effectItem: EffectItem) : BaseDownloadTask<EffectItem>(effectItem) {

    override val taskId: Long get() = id
    override val url: String get() = videoSource
    val id: Long = data.id.toLong()
    val videoSource: String = data.videoSource
    val type: String get() = "effect"

    init {
        val service = Axis.getService(ComponentDownloadService::class.java)
        // Type "effect" feeds the path. With no ComponentDownloadService the path stays empty, and
        // equal empty paths make tasks equal.
        this.path = service?.createPath(effectItem.id.toLong(), type, effectItem.videoSource) ?: ""
    }
}
