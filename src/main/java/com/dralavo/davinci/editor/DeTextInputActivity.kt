/*
 * Shows a single-line text editor prefilled with the caller's string and returns the edited text
 * to the caller. A caller goes through start, which puts the text and length limit into the intent
 * and launches for a result from either an Activity or a Fragment. onCreate then wires the
 * listeners before initInput reads those extras. Confirming, tapping the root layout or closing
 * the keyboard all end in finishWithResult with RESULT_OK; only the cancel button returns
 * RESULT_CANCELED. The keyboard listener added in initListeners is removed again in onDestroy.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import com.dralavo.commonutil.util.KeyboardUtil
import com.dralavo.commonutil.util.KeyboardVisibilityListener
import com.dralavo.davinci.R
import kotlinx.android.synthetic.main.de_activity_text_input.*
import java.util.Locale

/**
 * 文本输入.
 */
class DeTextInputActivity : android.app.Activity() {

    private var content: String? = null
    private var maxLength = 0
    private var keyboardListener: KeyboardVisibilityListener? = null

    companion object {
        /**
         * Reads the text back from a result intent under the same key that finishWithResult
         * writes; returns null for a null intent or a missing extra.
         */
        fun getInputContent(intent: Intent?): String? {
            return intent?.getStringExtra("ext_input_content")
        }

        /**
         * Accepts an Activity or an androidx Fragment and throws for anything else, so the result
         * goes back to that same object with requestCode. A maxLength of zero or less means no
         * limit and no counter.
         */
        fun start(activityOrFragment: Any, content: String?, maxLength: Int, requestCode: Int) {
            val intent: Intent
            // Computed once so that building the intent and launching it choose the same branch.
            val isActivity = activityOrFragment is android.app.Activity
            when {
                isActivity -> intent = Intent(activityOrFragment as Context, DeTextInputActivity::class.java)
                activityOrFragment is Fragment -> intent = Intent((activityOrFragment as Fragment).context, DeTextInputActivity::class.java)
                else -> throw Exception("Must be Activity or Fragment")
            }

            intent.putExtra("ext_input_content", content)
            intent.putExtra("ext_max_length", maxLength)

            when {
                isActivity -> {
                    (activityOrFragment as android.app.Activity).startActivityForResult(intent, requestCode)
                }
                activityOrFragment is Fragment -> {
                    (activityOrFragment as Fragment).startActivityForResult(intent, requestCode)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every version other than exactly API 26, including 8.1, is locked to portrait.
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Android 8.0 上不固定方向
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.de_activity_text_input)
        // Listeners are added first, so the text watcher is already active when initInput calls
        // setText and updates the OK button and counter from the prefilled text.
        initListeners()
        initInput()
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardListener?.let {
            KeyboardUtil.removeKeyboardVisibilityListener(rootLayout, it)
        }
    }

    private fun initInput() {
        content = intent.getStringExtra("ext_input_content")
        // A missing extra gives -1, which takes the else branch: the filters are cleared and the
        // counter is hidden.
        maxLength = intent.getIntExtra("ext_max_length", -1)
        if (maxLength > 0) {
            // LengthFilter limits typed or pasted input to maxLength characters.
            valueEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            lengthLimitTv.visibility = View.VISIBLE
        } else {
            valueEt.filters = arrayOf()
            lengthLimitTv.visibility = View.GONE
        }

        valueEt.setText(content)
        valueEt.isSingleLine = true
        // Also sets the counter directly; for example, content "hello" with maxLength 20 shows
        // "5/20". With no limit the text reads with -1 but stays hidden.
        lengthLimitTv.text = String.format(Locale.US, "%d/%d", valueEt.text.length, maxLength)
        runOnUiThread {
            // Puts the cursor after the last character so that typing continues the existing text.
            valueEt.setSelection(valueEt.text.length)
        }
    }

    private fun initListeners() {
        // 跟布局拦截
        rootLayout.setOnClickListener {
            // A tap outside the input counts as confirmation, not cancel: the current text is
            // returned with RESULT_OK.
            KeyboardUtil.hideKeyboard(this@DeTextInputActivity)
            finishWithResult()
        }

        okBtn.setOnClickListener {
            KeyboardUtil.hideKeyboard(this@DeTextInputActivity)
            finishWithResult()
        }

        cancelBtn.setOnClickListener {
            KeyboardUtil.hideKeyboard(this@DeTextInputActivity)
            // Cancel sets no data intent, so getInputContent on this result yields null.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        valueEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    // The OK button stays disabled while the text is empty, but the root-tap and
                    // keyboard-close paths can still return an empty string.
                    okBtn.isEnabled = editable.length > 0
                    // The counter is only refreshed when initInput made it visible, that is, when
                    // maxLength is positive.
                    if (lengthLimitTv.visibility == View.VISIBLE) {
                        lengthLimitTv.text = String.format(Locale.US, "%d/%d", valueEt.text.length, maxLength)
                    }
                }
            }
        })

        keyboardListener = object : KeyboardVisibilityListener(this) {
            override fun onVisibilityChanged(isKeyboardVisible: Boolean) {
                // 键盘收起则关闭输入
                if (!isKeyboardVisible) {
                    // The edited text is kept and returned, the same as with OK, rather than
                    // discarded.
                    finishWithResult()
                }
            }
        }
        // Registered on rootLayout; onDestroy removes this same instance.
        KeyboardUtil.addKeyboardVisibilityListener(rootLayout, keyboardListener!!)
    }

    private fun finishWithResult() {
        // The result always carries the current text, even when it is empty.
        val result = Intent()
        result.putExtra("ext_input_content", valueEt.text.toString())
        setResult(Activity.RESULT_OK, result)
        finish()
    }
}
