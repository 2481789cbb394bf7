/*
 * Builds its rows when show() is called. Each item becomes a centred text row, and a tap on a row
 * reports the dialog and the item to the listener. The setters return the dialog so calls can be
 * chained, and they must come before show() to take effect.
 */
package com.ai.fly.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A sheet of menu rows at the bottom of the screen; a tapped row goes to the click listener. */
class BottomMenuDialog(context: Context?) : BottomSheetDialog(requireNotNull(context)) {

    /**
     * extras is always null when this dialog calls the listener.
     */
    fun interface OnMenuItemClickListener {
        fun onMenuItemClick(dialog: BottomMenuDialog, item: BottomMenuItem, extras: Any?)
    }

    private var items: List<BottomMenuItem> = emptyList()
    private var textSizeSp = 16
    private var listener: OnMenuItemClickListener? = null

    /**
     * The listener is read when a row is tapped, so it can be set or changed after show().
     */
    fun setOnMenuItemClickListener(listener: OnMenuItemClickListener) = apply { this.listener = listener }

    fun setMenuItems(items: List<BottomMenuItem>) = apply { this.items = items }

    fun setTextSize(sp: Int) = apply { textSizeSp = sp }

    /**
     * Each call rebuilds the rows from the current items and replaces the earlier content.
     */
    override fun show() {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // 16 dp in pixels, for example 48 at density 3.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        items.forEach { item ->
            list.addView(TextView(context).apply {
                text = item.text
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp.toFloat())
                setOnClickListener { listener?.onMenuItemClick(this@BottomMenuDialog, item, null) }
            })
        }
        // With no items, the sheet is shown empty.
        setContentView(list)
        super.show()
    }
}
