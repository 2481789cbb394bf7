/*
 * A rounded CardView that shows one MaterialItem as a cover image, an optional description, a
 * corner badge and an indicator icon. Its height follows from its width divided by a ratio, which
 * can be overridden by the first styled attribute in initView. bindData maps the item's fields
 * onto the visibility and content of the child views; a null item or an empty image URL hides the
 * whole card but keeps its space. The remaining setters adjust only the description view, turning
 * dp values into pixels with rounding.
 */
package com.ai.fly.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ai.fly.R
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.imageloader.ImageLoader
import java.util.Locale

class MaterialItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    var materialItem: MaterialItem? = null
    /**
     * Width-to-height ratio used by onMeasure. For example, a width of 410px gives a height of 410
     * / 0.8913044 = 460px.
     */
    private var ratio = 0.8913044f

    /**
     * Declared before the init block so it is already set when initView reads the styled
     * attributes.
     */
    private val viewAttrs: AttributeSet? = attrs

    init {
        initView(context)
    }

    fun initView(context: Context) {
        inflate(context, R.layout.material_item_view, this)
        // 8dp converted to pixels; at density 2.0 this gives 16px.
        radius = 8 * context.resources.displayMetrics.density
        cardElevation = 0f
        val a = context.obtainStyledAttributes(viewAttrs, R.styleable.MaterialItemView, 0, 0)
        // index 0: width/height ratio attribute
        if (a.hasValue(0)) {
            // An attribute value of 0 turns off ratio sizing, because onMeasure skips the ratio
            // path when ratio is 0.
            ratio = a.getFloat(0, 0f)
        }
        a.recycle()
    }

    /**
     * Children are not reset for a null item, so its old content remains but is hidden.
     */
    fun bindData(item: MaterialItem?) {
        this.materialItem = item
        if (item == null) {
            visibility = View.INVISIBLE
            return
        }
        val desc = item.imgDesc()
        if (TextUtils.isEmpty(desc)) {
            findViewById<TextView>(R.id.descTv).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.descTv).text = desc
            findViewById<TextView>(R.id.descTv).visibility = View.VISIBLE
        }

        val url = item.imgUrl()
        // The card's visibility depends only on the URL: with an empty URL the card stays
        // invisible even though the description was already updated.
        if (TextUtils.isEmpty(url)) {
            visibility = View.INVISIBLE
        } else {
            visibility = View.VISIBLE
            ImageLoader.with(context).load(findViewById<ImageView>(R.id.coverIv), url)
        }
        val status = item.subscript()
        // 1 shows the new badge and 2 shows the hot badge; any other value hides the badge view.
        when (status) {
            1 -> {
                findViewById<ImageView>(R.id.hotIv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.hotIv).setImageResource(R.drawable.subscript_new_icon)
            }
            2 -> {
                findViewById<ImageView>(R.id.hotIv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.hotIv).setImageResource(R.drawable.subscript_hot_icon)
            }
            else -> {
                findViewById<ImageView>(R.id.hotIv).visibility = View.GONE
                findViewById<ImageView>(R.id.hotIv).setImageResource(R.drawable.subscript_hot_icon)
            }
        }

        // The match ignores case. A null server yields null, which is not equal to true, so the
        // indicator is hidden.
        if (item.server?.lowercase(Locale.US)?.contains("slow") == true) {
            findViewById<ImageView>(R.id.gifIv).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.gifIv).visibility = View.GONE
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ratio sizing only applies when the parent fixes the width exactly; otherwise both specs
        // pass through unchanged.
        if (ratio != 0f && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Truncates toward zero; for example, 300 / 0.8913044 = 336.58 gives 336.
            val height = (width / ratio).toInt()
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setTextColor(color: Int) {
        findViewById<TextView>(R.id.descTv).setTextColor(color)
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 11dp at density 1.5 gives 16.5 +
     * 0.5 = 17px.
     */
    fun setTextHeightDp(heightDp: Int) {
        findViewById<TextView>(R.id.descTv).apply {
            if (layoutParams != null) {
                layoutParams.height =
                    (heightDp.toFloat() * this@MaterialItemView.context.resources.displayMetrics.density + 0.5).toInt()
            }
        }
    }

    fun setTextPaddingBottomDp(paddingBottomDp: Int) {
        // Only the bottom padding changes; the other three sides are read back and kept.
        findViewById<TextView>(R.id.descTv).setPadding(
            findViewById<TextView>(R.id.descTv).paddingLeft,
            findViewById<TextView>(R.id.descTv).paddingTop,
            findViewById<TextView>(R.id.descTv).paddingRight,
            (paddingBottomDp.toFloat() * context.resources.displayMetrics.density + 0.5).toInt()
        )
    }

    fun setTextSize(sp: Int) {
        // TextView interprets this float setter in sp units.
        findViewById<TextView>(R.id.descTv).textSize = sp.toFloat()
    }
}
