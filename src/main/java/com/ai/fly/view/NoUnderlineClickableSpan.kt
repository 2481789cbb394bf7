/*
 * A ClickableSpan that draws its text in the paint's link color with no underline; clicks do
 * nothing unless a subclass overrides them.
 */
package com.ai.fly.view

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

open class NoUnderlineClickableSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = ds.linkColor // 设置当前文字颜色为超链接文字颜色
        ds.isUnderlineText = false // 去掉下划线
    }

    override fun onClick(widget: View) {

    }
}
