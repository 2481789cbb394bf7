/*
 * A Toolbar that shows its title and subtitle in TextViews from an inflated layout instead of the
 * base Toolbar's own title views. Each title or subtitle setter stores the text in a public field
 * and writes it into the matching TextView; the getters read the text back from those TextViews.
 * Setters for color and appearance go straight to the same views, and the resource-id setters
 * resolve the text and call the CharSequence setters. Lookups use safe calls, so a missing view
 * turns a setter into a no-op.
 */
package com.ai.fly.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.ai.fly.base.R

class AppToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Toolbar(context, attrs, defStyleAttr) {

    var titleText: CharSequence? = null
    var subTitleText: CharSequence? = null

    init {
        inflate(context, R.layout.app_toolbar_title, this)
        overflowIcon = resources.getDrawable(R.drawable.ic_app_menu)
        // Calls the base implementation directly, bypassing the override below, so the base
        // Toolbar's own title holds no text and only the inflated view shows one.
        super.setTitle("")
        // Both fields are still null at this point, so these calls only store null and leave the
        // views unchanged.
        setTitle(titleText)
        setSubtitle(subTitleText)
    }

    /**
     * Unlike getTitle, this never returns null: it falls back to an empty sequence when the
     * subtitle view is absent.
     */
    override fun getSubtitle(): CharSequence {
        return findViewById<TextView>(R.id.toolbarSubTitleTv)?.text ?: ""
    }

    override fun getTitle(): CharSequence? {
        return findViewById<TextView>(R.id.toolbarTitleTv)?.text
    }

    override fun setSubtitle(resId: Int) {
        setSubtitle(resources.getText(resId))
    }

    override fun setSubtitleTextAppearance(context: Context?, resId: Int) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextAppearance(context, resId)
    }

    override fun setSubtitleTextColor(color: Int) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextColor(color)
    }

    override fun setTitle(resId: Int) {
        setTitle(resources.getText(resId))
    }

    override fun setTitleTextAppearance(context: Context?, resId: Int) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.setTextAppearance(context, resId)
    }

    override fun setTitleTextColor(color: Int) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.setTextColor(color)
    }

    /**
     * Null only clears the field; the view keeps its previous text and visibility. Non-null text
     * makes the subtitle visible, and nothing here ever hides it again.
     */
    override fun setSubtitle(subTitleText: CharSequence?) {
        this.subTitleText = subTitleText
        subTitleText?.run {
            findViewById<TextView>(R.id.toolbarSubTitleTv)?.visibility = VISIBLE
            findViewById<TextView>(R.id.toolbarSubTitleTv)?.text = subTitleText
        }
    }

    override fun setSubtitleTextColor(color: ColorStateList) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextColor(color)
    }

    /**
     * Null is stored in the field but not written to the view, so the previous title stays on
     * screen.
     */
    override fun setTitle(titleText: CharSequence?) {
        this.titleText = titleText
        titleText?.run {
            findViewById<TextView>(R.id.toolbarTitleTv)?.text = titleText
        }
    }


    override fun setTitleTextColor(color: ColorStateList) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.setTextColor(color)
    }
}
