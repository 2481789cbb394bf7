package com.dralavo.davinci.editor.module.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** One page of a category's backgrounds. */
class BgResult {
    var list: ArrayList<BgItem>? = null
    var totalCount: Int = 0
    var totalPageCount: Int = 0
}

/**
 * A background: type 0 a server background (its picture bgUrl, an optional mask maskUrl drawn over the
 * layers, coverUrl its thumbnail), 1 the entry that clears the background, 2 the entry that picks one
 * from the album, 3 an image of the album (localUrl). biRequired is its [LockType].
 */
class BgItem : MultiItemEntity {
    var id: String? = null
    var title: String? = null
    var type: Int = 0
    var bgUrl: String? = null
    var maskUrl: String? = null
    var coverUrl: String? = null
    var localUrl: String? = null
    var biRequired: Int = LockType.NONE.biRequired

    override fun getItemType(): Int = type
}
