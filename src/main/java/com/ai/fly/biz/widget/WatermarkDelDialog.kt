/*
 * Shows a full-width dialog offering two ways to remove a watermark, by watching a video or by
 * unlocking pro, along with a close icon. Each call to show() first refreshes the video option's
 * background and remaining-count label from WatermarkAdHandle, then displays the dialog. Both
 * options report to a single listener as negative and positive button codes, while the close icon
 * dismisses the dialog directly.
 */
package com.ai.fly.biz.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.ai.fly.R
import com.ai.fly.biz.material.edit.localvideoedit.ad.WatermarkAdHandle

class WatermarkDelDialog @JvmOverloads
constructor(context: Context, themeResId: Int = R.style.WatermarkDialogTheme) :
    Dialog(context, themeResId), View.OnClickListener {

    private var btnClickListener: DialogInterface.OnClickListener? = null

    init {
        setContentView(R.layout.dialog_watermark_del)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp

        findViewById<View>(R.id.videoBgView).setOnClickListener(this)
        findViewById<View>(R.id.unlockProBgView).setOnClickListener(this)
        findViewById<ImageView>(R.id.closeIv).setOnClickListener(this)
    }

    /**
     * -2：video click
     * -1：unlock pro click
     */
    override fun onClick(v: View) {
        // Views are matched by identity against the instances from the layout; with no listener
        // set, taps on the two options do nothing.
        if (v === findViewById<View>(R.id.videoBgView)) {
            btnClickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
        } else if (v === findViewById<View>(R.id.unlockProBgView)) {
            btnClickListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
        } else if (v === findViewById<ImageView>(R.id.closeIv)) {
            dismiss()
        }
    }

    fun setBtnClickListener(
        listener: DialogInterface.OnClickListener
    ) {
        btnClickListener = listener
    }

    override fun show() {
        val hasFreeTimes = WatermarkAdHandle.hasFreeTimes()
        // When no free times remain only the background changes; the video view stays clickable
        // and still reports to the listener.
        findViewById<View>(R.id.videoBgView).setBackgroundResource(
            if (hasFreeTimes)
                R.drawable.btn_selector_corners_23
            else
                R.drawable.watermark_del_disable
        )

        val times = WatermarkAdHandle.getRemainingFreeTimes()
        // With 3 remaining this reads "3 times remain"; a count of zero or below shows the retry
        // message instead.
        findViewById<TextView>(R.id.videoSubTv).text =
            if (times > 0) "$times times remain" else "Please try again tomorrow"
        super.show()
    }
}
