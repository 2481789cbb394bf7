/*
 * Shows a menu-styled dialog whose rows are rebuilt from the options each time show(listener) is
 * called. The layout is set once at construction, so the items container already exists when show
 * looks it up.
 */
package com.ai.fly.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.ai.fly.R
import com.yy.mobile.util.DimenConverter

/**
 * A list of text options; a tap on one reports its position and text and closes the dialog.
 */
class ListPopupDialog(context: Context, private val options: List<String>) : Dialog(context, R.style.menu_dialog) {

    fun interface OnOptionSelectedListener {
        fun onOptionSelected(position: Int, option: String)
    }

    init {
        setContentView(R.layout.dialog_list_text)
    }

    fun show(listener: OnOptionSelectedListener?) {
        val itemsContainer = findViewById<ViewGroup>(R.id.items_container)
        // Clearing first keeps a repeated show call from stacking a second set of rows.
        itemsContainer.removeAllViews()
        options.forEachIndexed { index, option ->
            val itemView = TextView(context)
            itemView.setTextColor(Color.parseColor("#1c1c1c"))
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            itemView.gravity = Gravity.CENTER
            itemView.text = option
            itemView.setBackgroundResource(
                when {
                    // The background follows the row's place: with three options the rows get top,
                    // middle and bottom, and a lone option gets the single all-round background.
                    options.size == 1 -> R.drawable.dialog_list_text_bg
                    index == 0 -> R.drawable.dialog_list_text_top
                    index == options.size - 1 -> R.drawable.dialog_list_text_bottom
                    else -> R.drawable.dialog_list_text_middle
                }
            )
            itemView.setOnClickListener {
                // The dialog closes before the listener runs, so the listener sees it already
                // dismissed.
                dismiss()
                listener?.onOptionSelected(index, option)
            }
            // A width of -1 is MATCH_PARENT, and each row is 58dp converted to pixels.
            itemsContainer.addView(itemView, -1, DimenConverter.dip2px(context, 58F))
        }
        show()
    }
}
