package com.dralavo.davinci.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of colour swatches ([DeColorCircleView]); a tap selects one, rings it and tells the listener
 * its position and colour. Colour 0 is "none", drawn as the transparent pattern.
 */
class DeColorPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var colors = IntArray(0)
    private var selected = -1
    private var listener: ((position: Int, color: Int) -> Unit)? = null
    private val density = resources.displayMetrics.density

    /** The selected colour; 0 when none is. */
    val selectedColor: Int
        get() = colors.getOrElse(selected) { 0 }

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = SwatchAdapter()
    }

    /** orientation 1 lays the swatches out in a row, 0 in a column; a spanCount above 0 makes a grid of it. */
    fun setLayoutType(orientation: Int, spanCount: Int) {
        val direction = if (orientation == 1) HORIZONTAL else VERTICAL
        layoutManager = if (spanCount > 0) GridLayoutManager(context, spanCount, direction, false)
        else LinearLayoutManager(context, direction, false)
    }

    fun setColorList(colors: IntArray) {
        this.colors = colors
        adapter?.notifyDataSetChanged()
    }

    /** Rings color if it is in the list; selects nothing otherwise. Does not call the listener. */
    fun setSelectedColor(color: Int) {
        selected = colors.indexOf(color)
        adapter?.notifyDataSetChanged()
    }

    fun setOnColorSelectedListener(listener: (position: Int, color: Int) -> Unit) {
        this.listener = listener
    }

    private inner class SwatchAdapter : Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val size = (32 * density).toInt()
            val swatch = DeColorCircleView(parent.context).apply {
                layoutParams = MarginLayoutParams(size, size).apply { setMargins(size / 4, size / 4, size / 4, size / 4) }
            }
            return object : ViewHolder(swatch) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            (holder.itemView as DeColorCircleView).apply {
                this.position = position
                setColor(colors[position])
                setStrokeColor(if (position == selected) Color.parseColor("#FF5A5F") else Color.LTGRAY)
                setStrokeWidth(((if (position == selected) 3 else 1) * density).toInt())
                setOnClickListener {
                    selected = holder.bindingAdapterPosition
                    notifyDataSetChanged()
                    listener?.invoke(selected, colors[selected])
                }
            }
        }

        override fun getItemCount(): Int = colors.size
    }

    companion object {
        @JvmField
        val TEXT_COLOR_ARR = intArrayOf(
            Color.BLACK, Color.WHITE, 0xFFFF5A5F.toInt(), 0xFFFF9500.toInt(), 0xFFFFCC00.toInt(),
            0xFF4CD964.toInt(), 0xFF5AC8FA.toInt(), 0xFF007AFF.toInt(), 0xFF5856D6.toInt(), 0xFFFF2D55.toInt()
        )

        @JvmField
        val BG_COLOR_ARR = intArrayOf(
            Color.TRANSPARENT, Color.WHITE, Color.BLACK, 0xFFFF5A5F.toInt(), 0xFFFF9500.toInt(), 0xFFFFCC00.toInt(),
            0xFF4CD964.toInt(), 0xFF5AC8FA.toInt(), 0xFF007AFF.toInt(), 0xFF5856D6.toInt()
        )
    }
}
