/*
 * Shows a full-screen bottom dialog with one text field and cancel and confirm buttons, and
 * reports edits, confirm, cancel and keyboard hiding to an InputTextListener. Callers set text,
 * hint and an optional inputRegex before show(), which fills the field, asks for the keyboard
 * after 100 ms and starts watching the root view height. Confirm and cancel both hide the keyboard
 * first, and the hide result callback clears the listener, so later events are dropped. A rise in
 * root height beyond the threshold is read as the keyboard closing and cancels the dialog.
 */
package com.bi.minivideo.main.camera.component

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import com.bi.minivideo.main.R
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.ui.utils.DimensUtils
import com.yy.mobile.util.ImeUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.util.regex.Pattern

class InputTextDialog(context: Context) : Dialog(context, R.style.bottomDialog) {

    companion object {
        const val TAG = "InputTextDialog"
    }

    private lateinit var inputText: EditText
    private lateinit var btnCancel: ImageView
    private lateinit var btnConfirm: ImageView
    /**
     * Nulled by the keyboard hide callback, so a dialog reused after confirm or cancel needs it
     * set again.
     */
    var listener: InputTextListener? = null
    /**
     * Copied into the field on each show(); edits are not written back here.
     */
    var text = ""
    /**
     * When null, all input passes; otherwise only the matched pieces of typed or pasted text are
     * kept.
     */
    var inputRegex: Pattern? = null
    /**
     * Root height from the previous layout pass; 0 means no pass yet, so the first pass only
     * records the height.
     */
    var lastRootViewHeight = 0
    var hint = ""
    /**
     * Smallest height jump, 100 dp in pixels, treated as the keyboard appearing or leaving.
     */
    val KEY_BOARD_MIN_HEIGHT:Int;
    val mRootView: View


    interface InputTextListener {
        fun onKeyboardHidden()

        fun onConfirm(text: String)

        fun onTextChanged(text: String)

        fun onCancel()
    }

    /**
     * The window feature must be requested before setContentView, and bindViews needs the inflated
     * root, so this order is required.
     */
    init {
        KEY_BOARD_MIN_HEIGHT = DimensUtils.dip2pixel(context, 100f)
        setupWindow()
        mRootView = View.inflate(context, R.layout.dialog_lua_input_text, null)
        setContentView(mRootView)
        bindViews(mRootView)
    }

    /**
     * Reached from the cancel button, outside touches, back press and keyboard-hidden detection;
     * onCancel fires before the dialog closes.
     */
    override fun cancel() {
        hideIme()
        listener?.onCancel()
        super.cancel()
    }

    /**
     * Sends the untrimmed text and then dismisses, so unlike cancel it does not report onCancel.
     */
    fun confirm() {
        hideIme()
        listener?.onConfirm(inputText.text.toString())
        this.dismiss()
    }

    /**
     * The ResultReceiver has no handler, so its result can arrive off the main thread; the
     * listener is captured first because it is cleared at the end of the callback.
     */
    fun hideIme() {
        MLog.info(TAG, "check Ime active " + ImeUtil.isImeActive(BasicConfig.getInstance().appContext))
        ImeUtil.hideIME(context, inputText, object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                MLog.info(TAG, "onHideImeResult $resultCode $resultData")
                val l = listener
                // 3 is InputMethodManager.RESULT_HIDDEN
                if (resultCode == 3) {
                    YYTaskExecutor.postToMainThread {
                        l?.let {
                            it.onKeyboardHidden()
                        }
                    }
                }
                // Cleared for every result code, so later edits and cancels no longer reach the
                // listener.
                listener = null
            }
        })
    }

    fun bindViews(view: View) {
        inputText = view.findViewById(R.id.input_text)
        btnCancel = view.findViewById(R.id.img_cancel)
        btnConfirm = view.findViewById(R.id.img_confirm)

        setCanceledOnTouchOutside(true)
        inputText.isFocusableInTouchMode = true
        inputText.isFocusable = true
        inputText.setImeActionLabel(context.getString(R.string.done), EditorInfo.IME_ACTION_DONE)
        // Done confirms only when the trimmed text is non-empty; returning false otherwise leaves
        // the action to default handling.
        inputText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val editable = inputText.text
                if (!TextUtils.isEmpty(editable.trim().toString())) {
                    confirm()
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        // keeps only the parts of the input that match inputRegex
        val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            if (inputRegex == null) {
                return@InputFilter null
            }
            // Example: with pattern [a-z]+ and pasted "ab1c", the matches "ab" and "c" give "abc",
            // which replaces the source; when every character matches, the lengths are equal and
            // null keeps the source.
            val sb = StringBuilder()
            val m = inputRegex!!.matcher(source.toString())
            while (m.find()) {
                sb.append(m.group())
            }
            MLog.info(TAG, "InputFilter: $source -> $sb ")
            if (sb.length != source.length) {
                sb.toString()
            } else {
                null
            }
        }
        // Filters run in array order, so the 50-character cap applies to what the regex filter
        // kept.
        inputText.filters = arrayOf(inputFilter, InputFilter.LengthFilter(50))

        inputText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateConfirmButton()
                // An empty field is reported as a single space, so listeners never get an empty
                // string.
                var str = inputText.text.toString()
                if (TextUtils.isEmpty(str))
                    str = " "
                listener?.let {
                    it.onTextChanged(str)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        this.btnConfirm.setOnClickListener {
            confirm()
        }

        this.btnCancel.setOnClickListener {
            cancel()
        }
    }

    fun setupWindow() {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setWindowAnimations(R.style.input_dialog_animation)
    }

    /**
     * The button is changed only when its state flips; whitespace-only text counts as empty.
     */
    fun updateConfirmButton() {
        val len = inputText.text?.trim()?.length ?: 0
        val enable = len > 0
        if (btnConfirm.isEnabled != enable) {
            btnConfirm.isEnabled = enable
            if (enable) {
                btnConfirm.setImageResource(R.drawable.edit_ico_done)
            } else {
                btnConfirm.setImageResource(R.drawable.edit_ico_done_disable)
            }
        }
    }

    /**
     * The hint and text are applied here, so they must be set before calling show, and the caret
     * moves to the end of the text.
     */
    override fun show() {
        super.show()
        inputText.setHint(hint)
        inputText.setText(text)
        inputText.setSelection(inputText.text.length)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        inputText.postDelayed(object : Runnable {
            override fun run() {
                ImeUtil.showIME(context, inputText, InputMethodManager.SHOW_IMPLICIT)
            }
        }, 100)

        // a large change of the root view height means the keyboard was shown or hidden
        inputText.getViewTreeObserver().addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val height =mRootView.measuredHeight
                // Example: with a threshold of 300 px, a change from 1200 to 2000 px is an 800 px
                // rise, read as the keyboard hiding, and the dialog is cancelled; a drop of the
                // same size is only logged.
                if (lastRootViewHeight > 0) {
                    val diff = Math.abs(height - lastRootViewHeight)
                    if (diff > KEY_BOARD_MIN_HEIGHT) {
                        if(height > lastRootViewHeight){
                            MLog.info(TAG, "KeyBoard Hidden")
                            // Besides closing the dialog, this hides the keyboard and reports
                            // onCancel.
                            cancel()
                        }else{
                            MLog.info(TAG, "KeyBoard Show")
                        }
                    }
                }
                lastRootViewHeight = height
            }
        })

    }
}
