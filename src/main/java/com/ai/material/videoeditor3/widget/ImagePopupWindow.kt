package com.ai.material.videoeditor3.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.interfaces.ServiceLocator

/**
 * The edit menu shown under a picked image or video: edit (crop), replace, and for the multi
 * inputs delete and move. A typed listener gets the position given to show as its data; a plain
 * View.OnClickListener gets the tapped button (whose id tells the action) and dismisses the
 * window itself.
 */
class ImagePopupWindow(context: Context?) : PopupWindow(context) {

    interface OnActionListener {
        fun onChooseClick(data: Any?)
        fun onCropClick(data: Any?)
    }

    interface OnOptionClickListener {
        fun onChoose(obj: Any?)
        fun onCrop(obj: Any?)
    }

    private val editView: View
    private val replaceView: View
    private val deleteView: View
    private val moveView: View

    private var position = -1

    init {
        val contentView = ServiceLocator.getInstance().getLayoutInflater(context)
            .inflate(R.layout.video_editor_3_image_popup_window, null, false)
        setContentView(contentView)
        width = WRAP_CONTENT
        height = WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        editView = contentView.findViewById(R.id.id_btn_edit)
        replaceView = contentView.findViewById(R.id.id_btn_replace)
        deleteView = contentView.findViewById(R.id.id_btn_delete)
        moveView = contentView.findViewById(R.id.id_btn_move)
        // Delete and move are offered only to a View.OnClickListener, the one form that can tell them apart.
        deleteView.visibility = View.GONE
        moveView.visibility = View.GONE
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        editView.setOnClickListener(listener)
        replaceView.setOnClickListener(listener)
        deleteView.setOnClickListener(listener)
        moveView.setOnClickListener(listener)
        deleteView.visibility = View.VISIBLE
        moveView.visibility = View.VISIBLE
    }

    fun setOnClickListener(listener: OnActionListener) {
        editView.setOnClickListener {
            dismiss()
            listener.onCropClick(position)
        }
        replaceView.setOnClickListener {
            dismiss()
            listener.onChooseClick(position)
        }
    }

    fun setOnClickListener(listener: OnOptionClickListener) {
        editView.setOnClickListener {
            dismiss()
            listener.onCrop(position)
        }
        replaceView.setOnClickListener {
            dismiss()
            listener.onChoose(position)
        }
    }

    /**
     * Shows the window below anchor; position is the index of the item it acts on (-1 for a
     * single input).
     */
    @JvmOverloads
    fun show(anchor: View, position: Int = -1) {
        this.position = position
        if (isShowing) dismiss()
        showAsDropDown(anchor)
    }
}
