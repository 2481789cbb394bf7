/*
 * Provides a full-width alert dialog with a message and up to two buttons, plus a Builder that
 * stores settings and applies them in create(). Each button's text decides whether that button is
 * shown, and its listener receives the tap together with BUTTON_NEGATIVE or BUTTON_POSITIVE. The
 * dialog does not dismiss itself on a button tap, so a listener that wants to close it must call
 * dismiss on the DialogInterface it receives.
 */
package com.ai.fly.biz.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.ai.fly.R

class VFAlertDialog(context: Context) :
    Dialog(context, R.style.com_dialog), View.OnClickListener {

    companion object

    private var mPositiveClickListener: DialogInterface.OnClickListener? = null
    private var mNegativeClickListener: DialogInterface.OnClickListener? = null

    init {
        setContentView(R.layout.vf_alert_dialog)
        // The window attributes are read back, widened to MATCH_PARENT and reassigned, because
        // assigning them to the window is what applies the new width.
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp

        findViewById<TextView>(R.id.mBtnNegativeTv).setOnClickListener(this)
        findViewById<TextView>(R.id.mBtnPositiveTv).setOnClickListener(this)
    }

    fun setMessage(message: String?) {
        // A null message is shown as an empty string.
        findViewById<TextView>(R.id.mMessageTv).text = message ?: ""
    }

    fun setNegativeButton(
        text: String?,
        listener: DialogInterface.OnClickListener?
    ) {
        // A null text hides this button and also the divider shared by both buttons; a non-null
        // text makes the button visible and sets its label.
        if (text == null) {
            findViewById<TextView>(R.id.mBtnNegativeTv).visibility = View.GONE
            findViewById<View>(R.id.mBtnDivider).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.mBtnNegativeTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mBtnNegativeTv).text = text
        }
        // The listener is stored even when the button is hidden, and it may itself be null, in
        // which case taps on that button are ignored.
        mNegativeClickListener = listener
    }

    fun setPositiveButton(
        text: String?,
        listener: DialogInterface.OnClickListener?
    ) {
        if (text == null) {
            findViewById<TextView>(R.id.mBtnPositiveTv).visibility = View.GONE
            findViewById<View>(R.id.mBtnDivider).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.mBtnPositiveTv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mBtnPositiveTv).text = text
        }
        mPositiveClickListener = listener
    }

    override fun onClick(view: View?) {
        if (view == findViewById<TextView>(R.id.mBtnNegativeTv)) {
            mNegativeClickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
        } else if (view == findViewById<TextView>(R.id.mBtnPositiveTv)) {
            mPositiveClickListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
        }
    }

    /**
     * Collects settings without touching any view, and nothing is built until create(); each
     * setter returns Unit, so every setting is a separate statement rather than part of a chain.
     */
    class Builder(private val context: Context) {

        /**
         * Both cancel flags default to true; the texts default to null, so a Builder with no
         * button text produces a dialog with both buttons and the divider hidden.
         */
        private var cancelable = true
        private var canceledOnTouchOutside = true
        private var message: String? = null
        private var negativeText: String? = null
        private var positiveText: String? = null
        private var negativeClickListener: DialogInterface.OnClickListener? = null
        private var positiveClickListener: DialogInterface.OnClickListener? = null


        fun create(): VFAlertDialog {
            return VFAlertDialog(context).apply {
                // The Builder's fields are passed straight to the dialog's own setters, so they
                // follow the same rules for null text and null listeners.
                setCancelable(cancelable)
                setMessage(message)
                setCanceledOnTouchOutside(canceledOnTouchOutside)
                setNegativeButton(negativeText, negativeClickListener)
                setPositiveButton(positiveText, positiveClickListener)
            }
        }

        fun setCancelable(cancelable: Boolean) {
            this.cancelable = cancelable
        }

        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
            this.canceledOnTouchOutside = canceledOnTouchOutside
        }

        fun setMessage(message: String?) {
            this.message = message
        }

        fun setNegativeText(text: String?) {
            negativeText = text
        }

        fun setNegativeClickListener(listener: DialogInterface.OnClickListener?) {
            negativeClickListener = listener
        }

        fun setPositiveText(text: String?) {
            positiveText = text
        }

        fun setPositiveClickListener(listener: DialogInterface.OnClickListener?) {
            positiveClickListener = listener
        }
    }
}
