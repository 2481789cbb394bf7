/*
 * A Toolbar for the edit screen that shows its title and subtitle in TextViews from its own
 * inflated layout. Title and subtitle setters store the text in public fields and write it into
 * those views; getters read it back from the views. The resource-id setters resolve the text and
 * call the CharSequence setters. Color and appearance setters go straight to the same views
 * through safe calls. Unlike AppToolbar, null is written through to the views, and
 * showActionProView toggles an extra icon together with a companion view.
 */
package com.ai.fly.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import com.ai.fly.R

class MaterialEditToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Toolbar(context, attrs, defStyleAttr) {

    var titleText: CharSequence? = null
    var subTitleText: CharSequence? = null

    init {
        inflate(context, R.layout.material_edit_toolbar_layout, this)
    }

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
     * Both views get the same visibility, so true shows the pair and false removes both from
     * layout.
     */
    fun showActionProView(show: Boolean) {
        findViewById<AppCompatImageView>(R.id.actionProIv).visibility =
            if (show) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tempView).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Null hides the subtitle (GONE) and clears its text. Any non-null value, even an empty one,
     * makes it visible.
     */
    override fun setSubtitle(subTitleText: CharSequence?) {
        this.subTitleText = subTitleText
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.visibility =
            if (subTitleText == null) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.text = subTitleText
    }

    override fun setSubtitleTextColor(color: ColorStateList) {
        findViewById<TextView>(R.id.toolbarSubTitleTv)?.setTextColor(color)
    }

    /**
     * Null is written through too, which clears the title text; the view's visibility is not
     * changed.
     */
    override fun setTitle(titleText: CharSequence?) {
        this.titleText = titleText
        findViewById<TextView>(R.id.toolbarTitleTv)?.text = titleText
    }

    override fun setTitleTextColor(color: ColorStateList) {
        findViewById<TextView>(R.id.toolbarTitleTv)?.setTextColor(color)
    }
}
