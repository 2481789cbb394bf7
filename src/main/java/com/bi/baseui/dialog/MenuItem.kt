/*
 * Holds one menu row's displayed text and an id. ListTextDialog reads only the text.
 */
package com.bi.baseui.dialog

data class MenuItem(
    /** 显示的内容  */
    var text: CharSequence,
    /** id  */
    var id: Long
)
