/*
 * Wraps an item's font as a download task. A null fontUrl throws during construction.
 */
package app.template.download

import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.ui.panel.download.FontManger

class FontDownloadTask(effectItem: EffectItem) : BaseDownloadTask<EffectItem>(effectItem) {
    override val taskId: Long
        get() = id
    /**
     * The offset keeps font ids apart from the item's own id, e.g. id 7 gives 6150007.
     */
    val id: Long = data.id + 6150000L
    val fontUrl: String = data.fontUrl!!

    override val url: String get() = fontUrl

    init {
        val fontName = effectItem.inputList?.firstOrNull()?.fontName
        // The first input's fontName picks the file, with "MSYH" as the fallback.
        this.path = FontManger.getFontFile(fontName ?: "MSYH").absolutePath
    }
}
