package com.ai.material.pro.ui.panel.download

import com.ai.material.pro.bean.EffectItem

class FontDownloadTask(effectItem: EffectItem) : BaseDownloadTask<EffectItem>(effectItem) {
    // offset keeps the id apart from the effect task of the same item
    override val id: Long = extData.id + 6_150_000L

    override var type = TYPE_FONT

    /**
     * This throws when the item has no font URL.
     */
    override val url: String = extData.fontUrl!!

    init {
        // The file is named after the first input's font, or MSYH when there are no inputs or no
        // name.
        path = FontManger.getFontFile(
            effectItem.inputList?.firstOrNull()?.fontName
                ?: "MSYH"
        ).absolutePath
    }
}
