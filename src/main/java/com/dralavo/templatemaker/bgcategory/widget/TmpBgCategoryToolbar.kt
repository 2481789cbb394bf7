/*
 * Replaces the stock toolbar title and subtitle with two TextViews from an inflated layout, and
 * redirects every title and subtitle setter, getter, color and text-appearance call to those
 * views. The init block inflates the layout first and only then applies the styled title and
 * subtitle. The setters also store the last text in titleText and subTitleText, while the getters
 * read the TextViews back. The setters that take a resource id resolve the text and delegate to
 * the CharSequence versions.
 */
package com.dralavo.templatemaker.bgcategory.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import com.dralavo.templatemaker.R

class TmpBgCategoryToolbar @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Toolbar(context, attr, defStyleAttr) {

    /**
     * Holds the last text passed to setTitle, null included; getTitle reads the TextView instead
     * of this field.
     */
    var titleText: CharSequence? = null
    var subTitleText: CharSequence? = null

    init {
        inflate(context, R.layout.tmp_bg_category_toolbar_layout, this)
        // The base constructor applies the title and subtitle attributes before the layout above
        // exists, so they are read again here and passed to the inflated views.
        val a = context.obtainStyledAttributes(attr, androidx.appcompat.R.styleable.Toolbar, defStyleAttr, 0)
        // Empty attribute text is skipped, so an empty title leaves the inflated view's text
        // unchanged and an empty subtitle leaves its view's visibility as the layout set it.
        a.getText(androidx.appcompat.R.styleable.Toolbar_title)?.takeIf { it.isNotEmpty() }?.let { setTitle(it) }
        a.getText(androidx.appcompat.R.styleable.Toolbar_subtitle)?.takeIf { it.isNotEmpty() }?.let { setSubtitle(it) }
        // recycle must come after both reads, because the TypedArray cannot be used once released.
        a.recycle()
    }

    override fun setSubtitle(subtitle: CharSequence?) {
        subTitleText = subtitle
        // Before inflation findViewById returns null, so the safe calls make early calls only
        // store the text. An empty string still counts as non-null and shows the view.
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.visibility =
            if (subtitle != null) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.text = subtitle
    }

    override fun setSubtitle(resId: Int) {
        // resources.getText throws Resources.NotFoundException for an unknown id.
        setSubtitle(resources.getText(resId))
    }

    override fun setSubtitleTextAppearance(context: Context?, resId: Int) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextAppearance(context,resId)
    }

    override fun getSubtitle(): CharSequence {
        // Falls back to an empty string, whereas getTitle can return null when the view is
        // missing.
        return findViewById<TextView>(R.id.toolbarSubTitleTv)?.text ?: ""
    }

    override fun setSubtitleTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextColor(color)

    }

    override fun setSubtitleTextColor(color: ColorStateList) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextColor(color)
    }

    override fun setTitle(title: CharSequence?) {
        titleText = title
        findViewById<TextView>(R.id.toolbarTitleTv)?.text = title
    }

    override fun setTitle(resId: Int) {
        setTitle(resources.getText(resId))
    }

    override fun setTitleTextAppearance(context: Context?, resId: Int) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.setTextAppearance(context, resId)
    }

    override fun getTitle(): CharSequence? {
        return findViewById<TextView>(R.id.toolbarTitleTv)?.text
    }

    override fun setTitleTextColor(@ColorInt color: Int) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.setTextColor(color)
    }

    override fun setTitleTextColor(color: ColorStateList) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.setTextColor(color)
    }
}
