/*
 * Full-screen text editor that another screen opens for a result. launch packs the starting text,
 * a length limit and a single/multi-line flag into an Intent, and the caller reads the edited text
 * back with getInputContent. onCreate sets the layout and wires the listeners, then applies the
 * extras through the inputIntent getter, so the limit and the text land on views that already
 * exist. Tapping OK, tapping the root layout or the keyboard being hidden returns the current text
 * with RESULT_OK, while cancel returns RESULT_CANCELED with no data. onDestroy unregisters the
 * keyboard listener.
 */
package com.dralavo.templatemaker.ui.editpanel

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dralavo.commonutil.util.KeyboardUtil
import com.dralavo.commonutil.util.KeyboardVisibilityListener
import com.dralavo.templatemaker.R
import java.util.Locale

class TmTextInputActivity : Activity() {
    companion object {
        private const val EXT_INPUT_CONTENT = "ext_input_content"
        private const val EXT_MAX_LENGTH = "ext_max_length"
        private const val EXT_MULTI_LINE_VALUE = "ext_is_multi_line"

        @JvmStatic
        fun getInputContent(intent: Intent?): String? {
            return intent?.getStringExtra(EXT_INPUT_CONTENT)
        }

        /**
         * 启动文本输入界面
         *
         * @param activityOrFragment 可以是[Activity]或[Fragment]
         * @param content 原始输入内容
         * @param maxLength 文本长度最大限制。 <=0 表示不限制长度
         * @param isMultiLine 输入框是否支持多行，true 表示多行，false表示单行
         */
        @JvmStatic
        fun launch(activityOrFragment: Any, content: String?, maxLength: Int, isMultiLine: Boolean, requestCode: Int) {
            // The Intent is built from the Activity itself or from the Fragment's context. The
            // request goes through that same object, so its onActivityResult receives the reply.
            // Any other type throws before anything starts.
            var isActivity = true
            val intent: Intent
            if (activityOrFragment is Activity) {
                intent = Intent(activityOrFragment as Activity?, TmTextInputActivity::class.java)
            } else if (activityOrFragment is Fragment) {
                isActivity = false
                intent = Intent(activityOrFragment.context, TmTextInputActivity::class.java)
            } else {
                throw Exception("Must be Activity or Fragment")
            }
            intent.putExtra(EXT_INPUT_CONTENT, content)
            intent.putExtra(EXT_MAX_LENGTH, maxLength)
            intent.putExtra(EXT_MULTI_LINE_VALUE, isMultiLine)
            if (isActivity) {
                (activityOrFragment as Activity).startActivityForResult(intent, requestCode)
            } else if (activityOrFragment is Fragment) {
                (activityOrFragment as Fragment).startActivityForResult(intent, requestCode)
            }
        }
    }
    private var initialContent: String? = null
    private var maxLength: Int = 0
    private var multiLine: Boolean = false
    private var keyboardListener: KeyboardVisibilityListener? = null

    private// 设置输入框限制
    /**
     * Unit-typed property kept for its getter's side effects. Each read reloads the three extras
     * and reapplies them to the views, so it must run after setContentView.
     */
    val inputIntent: Unit
        get() {
            initialContent = intent.getStringExtra(EXT_INPUT_CONTENT)
            // A missing extra defaults to -1, which, like 0, falls into the no-limit branch below.
            maxLength = intent.getIntExtra(EXT_MAX_LENGTH, -1)
            multiLine = intent.getBooleanExtra(EXT_MULTI_LINE_VALUE, false)

            if (maxLength > 0) {
                findViewById<EditText>(R.id.valueEt).filters = arrayOf(InputFilter.LengthFilter(maxLength))
                findViewById<TextView>(R.id.lengthLimitTv).visibility = View.VISIBLE
            } else {
                findViewById<EditText>(R.id.valueEt).filters = arrayOf()
                findViewById<TextView>(R.id.lengthLimitTv).visibility = View.GONE
            }

            val valueEt = findViewById<EditText>(R.id.valueEt)
            valueEt.setText(initialContent)
            valueEt.setSingleLine(!multiLine)

            // The counter reads typed/limit, for example "3/20". It is written even when hidden,
            // where the limit it holds would be 0 or -1.
            findViewById<TextView>(R.id.lengthLimitTv).text = String.format(Locale.US, "%d/%d", valueEt.text.length, maxLength)

            // Moves the cursor to the end of the preset text.
            runOnUiThread { findViewById<EditText>(R.id.valueEt).setSelection(findViewById<EditText>(R.id.valueEt).text.length) }
        }

    private// OK result
    /**
     * Returns whatever the field holds, including an empty string, under EXT_INPUT_CONTENT, then
     * closes the screen.
     */
    fun returnResult() {
        val result = Intent()
        result.putExtra(EXT_INPUT_CONTENT, findViewById<EditText>(R.id.valueEt).text.toString())
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun setupListeners() {
        // A tap on the background counts as confirming, not cancelling.
        findViewById<RelativeLayout>(R.id.rootLayout).setOnClickListener {
            KeyboardUtil.hideSoftKeyboard(this@TmTextInputActivity)
            returnResult()
        }
        findViewById<ImageView>(R.id.okBtn).setOnClickListener {
            KeyboardUtil.hideSoftKeyboard(this@TmTextInputActivity)
            returnResult()
        }
        findViewById<ImageView>(R.id.cancelBtn).setOnClickListener {
            KeyboardUtil.hideSoftKeyboard(this@TmTextInputActivity)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        val inputEt = findViewById<EditText>(R.id.valueEt)
        inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // OK is enabled only for non-empty text. The counter is refreshed only when a
                    // positive limit made it visible.
                    findViewById<ImageView>(R.id.okBtn).isEnabled = it.length > 0
                    if (findViewById<TextView>(R.id.lengthLimitTv).visibility == View.VISIBLE) {
                        findViewById<TextView>(R.id.lengthLimitTv).text = String.format(Locale.US, "%d/%d",
                                findViewById<EditText>(R.id.valueEt).text.length, maxLength)
                    }
                }
            }
        })
        // 软键盘收起时返回结果
        keyboardListener = object : KeyboardVisibilityListener(this) {
            override fun onVisibilityChanged(visible: Boolean) {
                // Any report of the keyboard hiding confirms the edit the same way OK does.
                if (!visible) {
                    returnResult()
                }
            }
        }
        KeyboardUtil.registerListener(findViewById<RelativeLayout>(R.id.rootLayout), keyboardListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android 8.0 上不固定屏幕方向
        requestedOrientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.tm_activity_text_input)

        setupListeners()

        // 获取intent中携带的数据
        inputIntent

    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the instance kept in the field, so the same listener registered on rootLayout is
        // the one removed.
        keyboardListener?.let {
            KeyboardUtil.unregisterListener(findViewById<RelativeLayout>(R.id.rootLayout), it)
        }
    }
}
