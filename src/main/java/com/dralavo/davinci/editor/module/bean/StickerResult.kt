package com.dralavo.davinci.editor.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** One page of a category's stickers. */
class StickerResult {
    var list: ArrayList<StickerItem>? = null
    var totalCount: Int = 0
    var totalPageCount: Int = 0
}

/** A sticker: type 0 a server sticker (its picture url), 1 the entry that picks an image from the album. */
class StickerItem : MultiItemEntity {
    var id: String? = null
    var title: String? = null
    var url: String? = null
    var type: Int = 0
    var biRequired: Int = LockType.NONE.biRequired

    override fun getItemType(): Int = type
}
