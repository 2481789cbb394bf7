package com.bi.baseui.dialog

/** Told which row of a [ListTextDialog] was tapped, by its position in the list. */
interface ItemClickListener {
    fun onItemClick(index: Int)
}
