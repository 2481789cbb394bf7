package com.yy.bi.videoeditor.widget

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * A list dialog where one item is picked; the listener hears each pick and decides when to close.
 */
class VeSingleChoiceDialog(private val activity: Activity) {

    fun interface OnItemChoiceListener {
        fun onItemChoice(dialog: VeSingleChoiceDialog, position: Int, items: List<String?>)
    }

    private var items: List<String?> = emptyList()
    private var checkedIndex = -1
    private var listener: OnItemChoiceListener? = null
    private var dialog: AlertDialog? = null

    /**
     * checkedIndex marks the item shown as picked; -1 for none.
     */
    fun setItems(items: List<String?>, checkedIndex: Int) {
        this.items = items
        this.checkedIndex = checkedIndex
    }

    fun setOnItemChoiceListener(listener: OnItemChoiceListener?) {
        this.listener = listener
    }

    fun show() {
        val labels = items.map { it ?: "" }.toTypedArray<CharSequence>()
        dialog = AlertDialog.Builder(activity)
            .setSingleChoiceItems(labels, checkedIndex) { _, which ->
                checkedIndex = which
                listener?.onItemChoice(this, which, items)
            }
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
