/*
 * Instagram share bottom sheet with feed, stories and chat options. Tapping one passes the
 * matching InsShareType to the supplied callback and then closes the sheet. Content, window size
 * and listeners are all set in init at construction.
 */
package com.ai.fly.biz.widget

import android.content.Context
import android.view.View
import android.view.WindowManager
import com.ai.fly.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dralavo.commonutil.util.DensityUtil

/**
 * 分享dialog
 */
class InsShareDialog @JvmOverloads constructor(
    context: Context,
    private val shareClick: (shareType: InsShareType) -> Unit,
    themeResId: Int = R.style.com_dialog
) : BottomSheetDialog(context, themeResId), View.OnClickListener {
    init {
        setContentView(R.layout.dialog_ins_share)
        // The window is made full width with a fixed 148 dp height in pixels, then the attributes
        // are reassigned so the change takes effect.
        window?.attributes?.run {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = DensityUtil.dip2px(148f)
            window?.attributes = this
        }
        bindClickListeners()
    }

    fun bindClickListeners() {
        // Options absent from the layout are skipped by the safe calls and never receive clicks.
        findViewById<View>(R.id.ll_share_feed)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_share_stories)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_share_chat)?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_share_chat -> shareClick(InsShareType.CHAT)
            R.id.ll_share_feed -> shareClick(InsShareType.FEED)
            R.id.ll_share_stories -> shareClick(InsShareType.STORIES)
        }
        // The sheet closes after every click, whether or not an id matched a share type.
        dismiss()
    }
}
