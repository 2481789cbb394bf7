/*
 * Bottom sheet offering three Facebook share targets. A tap on any of them calls the supplied
 * callback with the matching FBShareType and then closes the sheet. The layout is set and the
 * window sized in init, so the listeners are bound as soon as the dialog is constructed.
 */
package com.ai.fly.biz.widget

import android.content.Context
import android.view.View
import android.view.WindowManager
import com.ai.fly.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dralavo.commonutil.util.DensityUtil

class FBShareDialog @JvmOverloads constructor(
    context: Context,
    private val shareClick: (shareType: FBShareType) -> Unit,
    themeResId: Int = R.style.com_dialog
) : BottomSheetDialog(context, themeResId), View.OnClickListener {

    init {
        setContentView(R.layout.dialog_fb_share)
        // Full width with a fixed 148 dp height converted to pixels, written back so the window
        // applies it.
        window?.attributes?.run {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = DensityUtil.dip2px(148f)
            window?.attributes = this
        }
        bindClickListeners()
    }

    fun bindClickListeners() {
        // Safe calls skip any option missing from the layout.
        findViewById<View>(R.id.ll_share_reels)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_share_stories)?.setOnClickListener(this)
        findViewById<View>(R.id.ll_share_feed)?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_share_reels -> shareClick(FBShareType.REELS)
            R.id.ll_share_stories -> shareClick(FBShareType.STORIES)
            R.id.ll_share_feed -> shareClick(FBShareType.FEED)
        }
        // Dismisses after every click it receives, even from an id it does not map.
        dismiss()
    }
}
