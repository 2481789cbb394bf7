package com.yy.bi.videoeditor.record.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A hint bubble over the camera preview (how to shoot, how to retake). A tap on it hides it.
 */
class RecordTips @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        val density = resources.displayMetrics.density
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        val padding = (10 * density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        background = GradientDrawable().apply {
            setColor(0xB3000000.toInt())
            cornerRadius = 16 * density
        }
    }
}
