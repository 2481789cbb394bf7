/*
 * An Android screen that edits one text value described by an InputBean and hands it back to the
 * fragment that opened it. A fragment calls launch, which puts the bean, the current text and a
 * resource path into the intent. onCreate sets the theme and layout, wires listeners in initViews,
 * and then initData reads the extras and configures the EditText with a length limit, single or
 * multi line mode and a character pattern filter. OK returns the text under "CONTENT" with
 * RESULT_OK, which getContentFromIntent reads back, while cancel returns RESULT_CANCELED. The
 * random button fills the field from a text list that is loaded on first use and kept in
 * randomTexts.
 */
package com.yy.bi.videoeditor.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.yy.bi.videoeditor.common.R
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.utils.loadTextList
import com.yy.bi.videoeditor.utils.isRandomAllowed
import app.log2.LogFacade

import java.util.Locale
import java.util.regex.Pattern

class InputStringActivity : FragmentActivity() {
    private var inputBean: InputBean? = null

    private var initialContent: String? = null

    private var resourcePath: String? = null

    /**
     * Cache for fillRandomText. It stays null while loading yields nothing, so the load is tried
     * again on the next click. An empty list, once loaded, is kept and never reloaded.
     */
    private var randomTexts: ArrayList<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API level 26 gets an unspecified orientation, and every other level is locked to
        // portrait.
        requestedOrientation = if (Build.VERSION.SDK_INT == 26) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The theme is applied before setContentView so the views inflated from the layout use it.
        val themeResId = ServiceLocator.getInstance().getThemeId()
        setTheme(themeResId)

        setContentView(R.layout.video_editor_input_string_activity)

        // initViews runs first, so the text watcher is already in place when initData calls
        // setText and it updates the counter.
        initViews()
        initData()
    }

    fun initData() {
        val intent = intent
        // material id and name are read but not used here
        intent.getStringExtra("MATERIAL_ID")
        intent.getStringExtra("MATERIAL_NAME")
        resourcePath = intent.getStringExtra("RESOURCE_PATH")

        inputBean = intent.getSerializableExtra("INPUT_BEAN") as InputBean
        initialContent = intent.getStringExtra("CONTENT")

        val bean = inputBean ?: return

        val etValue = findViewById<EditText>(R.id.etValue)
        // A maxLength of zero or less means no limit: the filters are cleared and the counter is
        // hidden.
        if (bean.maxLength > 0) {
            etValue.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(bean.maxLength))
            findViewById<TextView>(R.id.tvLimitLength).visibility = View.VISIBLE
        } else {
            // Assigning a new array drops any earlier filters. The pattern filter is appended
            // later by applyStringTypeFilter, so that call must stay after this block or it would
            // be wiped out.
            etValue.filters = arrayOfNulls<InputFilter>(0)
            findViewById<TextView>(R.id.tvLimitLength).visibility = View.GONE
        }

        if (bean.isRandomAllowed) {
            findViewById<AppCompatTextView>(R.id.btnRandom).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.btnRandom).visibility = View.GONE
        }

        findViewById<EditText>(R.id.etValue).setText(initialContent)
        findViewById<EditText>(R.id.etValue).hint = bean.tips
        // Only the value 1 turns on multi-line mode. Any other value gives a single line with a
        // Done action on the keyboard.
        if (bean.multiline == 1) {
            etValue.setLines(99)
            etValue.maxLines = 99
        } else {
            etValue.maxLines = 1
            etValue.setSingleLine(true)
            etValue.imeOptions = EditorInfo.IME_ACTION_DONE
        }

        applyStringTypeFilter(etValue, bean)

        // Sets the first counter value. For example, content "abc" with maxLength 10 shows "3/10".
        // It is written even when the counter is hidden.
        findViewById<TextView>(R.id.tvLimitLength).text = String.format(
            Locale.US,
            "%d/%d",
            etValue.getText().length,
            bean.maxLength
        )
        // Moves the cursor behind the prefilled text. This is called on the main thread, so the
        // Runnable runs at once.
        this.runOnUiThread(Runnable { this.restoreCursorToEnd() })
    }

    private fun restoreCursorToEnd() {
        val etValue: EditText = findViewById<EditText>(R.id.etValue)
        val size = etValue.getText().length
        etValue.setSelection(size)
    }

    /**
     * bean.stringType is matched without regard to case against "number", "english" and "chinese".
     * A value starting with "regular" supplies its own regex from index 8, after one separator
     * character; for example "regular:[a-f]*" yields "[a-f]*". An invalid regex, or a value too
     * short for substring(8), throws, is caught and leaves the field without a pattern filter.
     */
    fun applyStringTypeFilter(etValue: EditText, bean: InputBean) {
        var inputFilter: InputFilter? = null
        if ("number".equals(bean.stringType, true)) {
            val pattern = Pattern.compile("[0-9]*")
            inputFilter = PatternInputFilter(pattern)
        } else if ("english".equals(bean.stringType, true)) {
            val pattern = Pattern.compile("[a-zA-Z]*")
            inputFilter = PatternInputFilter(pattern)
        } else if ("chinese".equals(bean.stringType, true)) {
            val pattern = Pattern.compile("[\\u4E00-\\u9FA5]*")
            inputFilter = PatternInputFilter(pattern)
        } else {
            val stringType = bean.stringType
            if (stringType != null && stringType.lowercase(Locale.getDefault()).startsWith("regular")) {
                try {
                    val s = stringType.substring(8)
                    val pattern = Pattern.compile(s)
                    inputFilter = PatternInputFilter(pattern)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (inputFilter != null) {
            // The pattern filter is appended to the existing filters, so the length filter still
            // applies as well.
            etValue.filters = etValue.getFilters() + inputFilter
        }
    }

    fun initViews() {
        findViewById<AppCompatImageView>(R.id.btnOk).setOnClickListener(View.OnClickListener { view: View? -> this.onOkClicked(view) })
        findViewById<AppCompatImageView>(R.id.btnCancel).setOnClickListener(View.OnClickListener { view: View? -> this.onCancelClicked(view) })

        findViewById<EditText>(R.id.etValue).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Edits made before initData has set inputBean are ignored here.
                val bean: InputBean = inputBean ?: return
                val tvLimitLength = findViewById<TextView>(R.id.tvLimitLength)
                // The counter is refreshed only while it is shown, which is the case when
                // maxLength > 0.
                if (tvLimitLength.visibility == View.VISIBLE) {
                    val etValue: EditText = findViewById<EditText>(R.id.etValue)
                    val length: Int = etValue.getText().length
                    tvLimitLength.text = length.toString() + "/" + bean.maxLength
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })

        findViewById<AppCompatTextView>(R.id.btnRandom).setOnClickListener(View.OnClickListener { this.onRandomClicked(it) })

        // The banner is optional and is shown only when ServiceLocator returns a handler.
        val banner = ServiceLocator.getInstance().getBannerHandler()
        if (banner != null) {
            val flBanner = findViewById<FrameLayout>(R.id.flBanner)
            banner.show(flBanner)
        }
    }

    private fun onOkClicked(view: View?) {
        confirmAndFinish()
    }

    private fun onCancelClicked(view: View?) {
        cancelAndFinish()
    }

    private fun onRandomClicked(view: View) {
        val textLength = findViewById<EditText>(R.id.etValue).getText().toString().length

        // Text that is already present is replaced only after the user confirms in a dialog. An
        // empty field is filled directly.
        if (textLength > 0) {
            showRandomTextTips()
        } else {
            fillRandomText()
        }
    }

    private fun onRandomConfirmed(dialog: DialogInterface, which: Int) {
        fillRandomText()
    }

    // The back key is swallowed; the screen is left through its own buttons.
    @SuppressLint("RestrictedApi")
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) true else super.dispatchKeyEvent(event)
    }

    fun confirmAndFinish() {
        val etValue = findViewById<EditText>(R.id.etValue)
        // With an empty field the hint (bean.tips) is shown as a toast and the screen stays open.
        if (etValue.getText().toString().length == 0) {
            ServiceLocator.getInstance().getToastService().showToast(
                etValue.getHint().toString()
            )
            return
        }
        hideKeyboard()
        val data = Intent()
        data.putExtra("CONTENT", etValue.getText().toString())
        setResult(RESULT_OK, data)
        finish()
    }

    fun cancelAndFinish() {
        hideKeyboard()
        val data = Intent()
        // A cancel returns an intent with no "CONTENT", so getContentFromIntent gives null.
        setResult(RESULT_CANCELED, data)
        finish()
    }

    fun hideKeyboard() {
        val view = getCurrentFocus()
        if (view != null) {
            val windowToken: IBinder? = view.getWindowToken()

            // Without a window token the view is not attached, so there is no keyboard to hide.
            if (windowToken == null) return

            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    /**
     * Accepts an edit only if the full text after the edit matches the pattern, or the matcher hit
     * the end of that text. For example, with [0-9]* and the field "12", typing "3" gives "123",
     * which matches and is kept. Typing "a" gives "12a", where the matcher stops at 'a' before the
     * end, so "" is returned and the keystroke is dropped. Deletions are checked the same way
     * against the text that remains.
     */
    class PatternInputFilter(private val pattern: Pattern) : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // build the text as it would be after the edit.
            val resultBuilder = StringBuilder()
            // The text is put together from three parts: dest before dstart, the inserted source
            // range [start, end), and dest after dend.
            resultBuilder.append(dest.subSequence(0, dstart))
            resultBuilder.append(source.subSequence(start, end))
            resultBuilder.append(dest.subSequence(dend, dest.length))
            // generate new string.
            val sourceStr = resultBuilder.toString()
            // apply regex to source.
            val matcher = pattern.matcher(sourceStr)
            // if no need intercept, return source directly.
            if (matcher.matches() || matcher.hitEnd()) {
                return source
            }
            // intercept source
            return ""
        }
    }

    /**
     * The list comes from loadTextList with resourcePath, and an index in [0, size) is picked
     * uniformly. Math.random() is below 1, so with size 3 a draw of 0.99 gives 2.97 and then index
     * 2. setText passes through the field's filters, so the length limit and the pattern filter
     * also apply to the chosen text. Any exception is logged and the field is left as it was.
     */
    fun fillRandomText() {
        try {
            var randomTexts: ArrayList<String>? = this.randomTexts
            if (randomTexts == null) {
                val bean = inputBean
                randomTexts = bean?.loadTextList(this.resourcePath)
            }
            this.randomTexts = randomTexts
            // A missing or empty list does nothing and gives the user no feedback.
            if (randomTexts == null || randomTexts.isEmpty()) {
                return
            }

            val index = (Math.random() * randomTexts.size.toDouble()).toInt()
            findViewById<EditText>(R.id.etValue).setText(randomTexts[index])
        } catch (e: Exception) {
            e.printStackTrace()
            LogFacade.errorWithCause("InputStringComponent", "resetBeanNameWithFile fail", e)
        }
    }

    fun showRandomTextTips() {
        // The dialog can't be dismissed by tapping outside it. Cancel just closes it, and confirm
        // overwrites the field through onRandomConfirmed.
        val builder = AlertDialog.Builder(this)
            .setMessage(R.string.video_editor_template_random_text_tips)
            .setCancelable(false)
            .setNegativeButton(R.string.video_editor_cancel, null)
            .setPositiveButton(
                R.string.video_editor_confirm
            ) { dialog, which -> this.onRandomConfirmed(dialog, which) }

        builder.show()
    }

    companion object {
        @JvmStatic
        fun getContentFromIntent(intent: Intent?): String? {
            return intent?.getStringExtra("CONTENT")
        }

        @JvmStatic
        fun launch(
            fragment: Fragment,
            bean: InputBean,
            content: String?,
            requestCode: Int,
            materialId: String?,
            materialName: String?,
            resourcePath: String?
        ) {
            // Does nothing when the fragment is not attached or has no context. The bean travels
            // as a serializable extra that initData reads back, and the result arrives in the
            // fragment's onActivityResult under requestCode.
            if (fragment.context != null && fragment.isAdded() && !fragment.isDetached()) {
                val intent = Intent(fragment.context, InputStringActivity::class.java)
                intent.putExtra("INPUT_BEAN", bean)
                intent.putExtra("CONTENT", content)
                intent.putExtra("MATERIAL_ID", materialId)
                intent.putExtra("MATERIAL_NAME", materialName)
                intent.putExtra("RESOURCE_PATH", resourcePath)
                fragment.startActivityForResult(intent, requestCode)
            }
        }
    }
}
