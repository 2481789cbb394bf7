/*
 * Builds a menu dialog of stacked text rows from a list of MenuItem. On a tap, it reports the
 * row's index to the listener and then dismisses. Background drawables are chosen by position, so
 * a lone row, the first row, middle rows and the last row each get their own shape.
 */
package com.bi.baseui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bi.baseui.R
import com.yy.mobile.util.DimenConverter

class ListTextDialog(context: Context, private val textList: List<MenuItem>, val listener: ItemClickListener?) : Dialog(context, R.style.menu_dialog) {

    init {
        setContentView(R.layout.dialog_list_text)

        val itemsContainer = findViewById<ViewGroup>(R.id.items_container)
        textList.apply {
            // An empty list throws at construction, so callers must pass at least one item.
            if (isEmpty()) {
                throw NullPointerException("you must fill at least 1 item")
            } else if (size == 1) {
                val menuView = createItemView(0, textList[0].text)
                menuView.setBackgroundResource(R.drawable.dialog_list_text_bg)
                // The width of -1 is MATCH_PARENT, and the height is 58dp converted to pixels, the
                // same as in the multi-row branch.
                itemsContainer.addView(menuView, -1, DimenConverter.dip2px(context, 58F))
            } else if (size > 1) {
                textList.forEachIndexed { index, item ->
                    val menuView = createItemView(index, item.text)
                    if (index == 0) {
                        menuView.setBackgroundResource(R.drawable.dialog_list_text_top)
                    } else if (index == textList.size - 1) {
                        menuView.setBackgroundResource(R.drawable.dialog_list_text_bottom)
                    } else {
                        menuView.setBackgroundResource(R.drawable.dialog_list_text_middle)
                    }
                    itemsContainer.addView(menuView, -1, DimenConverter.dip2px(context, 58F))
                }
            }
        }
    }

    private fun createItemView(index: Int, name: CharSequence): TextView {
        val menuItem = TextView(context)
        menuItem.setTextColor(Color.parseColor("#1c1c1c"))
        menuItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        menuItem.gravity = Gravity.CENTER
        menuItem.text = name
        menuItem.isClickable = true
        // Only the row index is passed out, never the MenuItem id. The dialog dismisses even when
        // the listener is null.
        menuItem.setOnClickListener { onItemClick(this, index, it) }
        return menuItem
    }

    companion object {
        private fun onItemClick(listTextDialog: ListTextDialog, index: Int, view: View) {
            listTextDialog.listener?.onItemClick(index)
            listTextDialog.dismiss()
        }
    }

}
