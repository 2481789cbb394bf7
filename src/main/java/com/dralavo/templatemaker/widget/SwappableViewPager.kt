/*
 * A ViewPager whose swiping can be switched off through canScroll and whose setCurrentItem(int)
 * uses a smoothScroll choice, both read from XML attributes. Turning canScroll off blocks user
 * drags only, and setCurrentItem still changes pages.
 */
package com.dralavo.templatemaker.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.dralavo.templatemaker.R

class SwappableViewPager : ViewPager {

    private var smoothScroll = false
    /**
     * Java callers see this getter as isCanScroll().
     */
    @get:JvmName("isCanScroll")
    var canScroll = true

    constructor(context: Context) : super(context) {
        initAttributes(context,null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context,attrs)
    }

    fun initAttributes(context: Context, attrs: AttributeSet?) {
        val typedArray: TypedArray = context.obtainStyledAttributes(
            attrs, R.styleable.SwappableViewPager
        )
        val indexCount: Int = typedArray.indexCount
        // Only attributes set in XML are visited, so unset ones keep the field defaults of true
        // and false.
        for (i in 0 until indexCount) {
            val index = typedArray.getIndex(i)
            when (index) {
                R.styleable.SwappableViewPager_canScroll -> {
                    canScroll = typedArray.getBoolean(index, true)
                }
                R.styleable.SwappableViewPager_smoothScroll -> {
                    smoothScroll = typedArray.getBoolean(index, false)
                }
                else -> {
                }
            }
        }
        typedArray.recycle()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false here and in onTouchEvent stops the pager from taking or handling drags
        // while canScroll is false.
        return if (canScroll) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun setCurrentItem(item: Int) {
        // Routes through the two-argument form with the smoothScroll attribute, which is false
        // unless set in XML.
        setCurrentItem(item, smoothScroll)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (canScroll) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }
}
