/*
 * Builds its views once from dialog_common_progress and keeps the bar and its percent label in
 * step through progress.
 */
package com.ai.fly.base.widget

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import com.ai.fly.R

/** A dialog with a message and a 0..100 progress bar. */
class CommonProgressDialog(context: Context) : Dialog(context, R.style.ProActionDialogTheme) {

    private val messageTv: TextView
    private val progressBar: ProgressBar
    private val percentTv: TextView

    /**
     * The views are found here, before any setter runs, so progress and setMessage rely on the
     * layout holding these three ids.
     */
    init {
        setContentView(R.layout.dialog_common_progress)
        messageTv = findViewById(R.id.progress_message_tv)
        progressBar = findViewById(R.id.progress_bar)
        percentTv = findViewById(R.id.progress_percent_tv)
    }

    var progress: Int
        get() = progressBar.progress
        set(value) {
            // Out-of-range values are clamped, e.g. 130 shows 100% and -5 shows 0%; the getter
            // reads back what the bar holds.
            val p = value.coerceIn(0, 100)
            progressBar.progress = p
            percentTv.text = "$p%"
        }

    fun setMessage(@StringRes resId: Int) {
        messageTv.setText(resId)
    }

    fun setMessage(message: CharSequence?) {
        messageTv.text = message
    }
}
