package com.dralavo.davinci.editor.module.bean

/** One page of a category's text styles. */
class TextResult {
    var list: ArrayList<TextItem>? = null
    var totalPageCount: Int = 0
}

/** A text style. */
class TextItem {
    var id: String? = null
    var title: String? = null
}
