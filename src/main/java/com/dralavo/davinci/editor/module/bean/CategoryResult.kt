package com.dralavo.davinci.editor.module.bean

/** The categories of each kind of item. */
class CategoryResult {
    var bgCategory: ArrayList<CategoryItem>? = null
    var stickerCategory: ArrayList<CategoryItem>? = null
    var textCategory: ArrayList<CategoryItem>? = null
}

/** One category: the id its items are asked by (the `type` of a page request) and its name. */
class CategoryItem {
    var cateId: String? = null
    var cateName: String? = null
}
