/*
 * Holds one string value for an editor input field, shows it in a text view and lets the user
 * change it through an input screen, a date picker or a time picker, chosen by the bean's
 * stringType. Each path that sets a new value stores it in inputValue, calls onRelease to copy it
 * into the view and, in most cases, dispatches a change event. When the bean needs ads, clicks go
 * through a lazily built interceptor whose performAction leads back to onInputClick. On first bind
 * with no value, the first dropdown entry becomes the value, which may first be replaced by a
 * random line from a resource text list.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ads.WatchAdsActionBase
import app.log2.LogFacade
import com.ai.material.videoeditor3.R
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.InputStringActivity
import com.yy.bi.videoeditor.utils.AdUtils
import com.yy.bi.videoeditor.utils.TextWrapUtils
import com.yy.bi.videoeditor.utils.loadTextList
import com.yy.bi.videoeditor.utils.isRandomAllowed
import saveme.Save
import java.util.Calendar
import java.util.Locale

open class InputStringComponent(
    context: Context,
    container: ViewGroup,
) : BaseInputComponent<String>(context, container) {

    private var titleView: TextView? = null
    private var valueView: TextView? = null

    @Save
    protected var inputValue: String? = null

    // Text to reopen the input screen with on the next resume
    private var pendingValue: String? = null

    /**
     * A value of -1 means no date has been picked yet. The first picker opening seeds these from
     * the current calendar, and later openings start from the last pick. The month is zero-based,
     * as Calendar uses it.
     */
    private var pickerYear: Int = -1
    private var pickerMonth: Int = -1
    private var pickerDay: Int = -1

    /**
     * Same scheme as the date fields: -1 until first seeded from the clock, then the last picked
     * hour and minute.
     */
    private var pickerHour: Int = -1
    private var pickerMinute: Int = -1

    // Falls back to the shown text when no value is set
    open fun getInputText(): String? {
        // An empty inputValue is treated like null, so the text now shown in valueView is returned
        // instead.
        return inputValue?.takeIf { it.isNotEmpty() } ?: valueView?.text.toString()
    }

    /**
     * Beans with ignoreValid always pass. Otherwise empty text fails, and the bean's tips are
     * shown as a toast only when showTips is set.
     */
    override fun handleInput(showTips: Boolean): Boolean {
        if (inputBean.ignoreValid) {
            return true
        }
        if (getInputText().isNullOrEmpty()) {
            if (showTips) {
                ServiceLocator.getInstance().getToastService().showToast(inputBean.tips)
            }
            return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        pendingValue?.let {
            // Posting defers the launch until after onResume returns. pendingValue is cleared only
            // after the launch, so each pending text opens the input screen once.
            getRootView().post {
                launchInputActivity(it)
                pendingValue = null
            }
        }
    }

    override fun onBeanBound(inputBean: InputBean) {
        if (AdUtils.needAds(inputBean)) {
            adsInterceptor.reportInput(inputBean)
        }

        updateTitle(inputBean)
        valueView?.hint = inputBean.tips
        // A non-null value here is already set, for example restored, so the else branch only
        // redisplays it and announces it.
        if (inputValue == null) {
            val isRandom = inputBean.isRandomAllowed
            if (isRandom) {
                resetBeanNameWithFile(inputBean)
            }
            try {
                if (isRandom) {
                    // Only the random path dispatches a change event, since its text was just
                    // replaced from the resource file; without a dropdown that text is already the
                    // value. The other path throws if dropdown is empty; the catch below only logs
                    // it, leaving inputValue null.
                    inputValue = inputBean.dropdown?.firstOrNull()?.name ?: inputValue
                    onRelease()
                    dispatchInputChangeEvent()
                } else {
                    inputValue = inputBean.dropdown[0].name
                    onRelease()
                }
            } catch (e: Exception) {
                LogFacade.debugFormat(
                    TAG,
                    "InputStringComponent initData failed", e
                )
            }
        } else {
            onRelease()
            dispatchInputChangeEvent()
        }
    }

    override fun initView() {
        // The title and value views share this listener. With ads needed, the click goes to the
        // interceptor with stringType, or an empty string when it is null.
        val clickListener = View.OnClickListener {
            if (AdUtils.needAds(inputBean)) {
                adsInterceptor.onWatchAdsClick(it, inputBean.stringType ?: "")
            } else {
                onInputClick()
            }
        }
        valueView?.setOnClickListener(clickListener)
        titleView?.setOnClickListener(clickListener)

    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.video_editor_3_input_string, container, false).apply {
            titleView = findViewById(R.id.title_tv)
            valueView = findViewById(R.id.value_et)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Both request codes count as handled and return true. Only a serialNo result with
        // RESULT_OK changes the value; cancellations and secondSerial results are consumed
        // unchanged.
        if (requestCode == serialNo || requestCode == secondSerial) {
            if (requestCode == serialNo && resultCode == Activity.RESULT_OK) {
                inputValue = InputStringActivity.getContentFromIntent(data)
                onRelease()
                dispatchInputChangeEvent()
            }
            return true
        }
        return false
    }

    override fun onRelease() {
        setValueText(inputValue)
    }

    fun onInputClick() {
        // Any stringType other than "date" or "time", including null, opens the input screen
        // prefilled with the current text. The title is refreshed first because the ad-lock state
        // may have changed.
        if (inputBean.stringType == "date") {
            showDatePicker()
        } else if (inputBean.stringType == "time") {
            showTimePicker()
        } else {
            updateTitle(inputBean)
            launchInputActivity(getInputText())
        }
    }

    private fun launchInputActivity(text: String?) {
        InputStringActivity.launch(
            fragment = fragment,
            bean = inputBean,
            content = text,
            requestCode = serialNo,
            materialId = materialId,
            materialName = materialName,
            resourcePath = inputResourcePath
        )
    }

    open fun setPendingInput(text: String?) {
        pendingValue = text
    }

    private fun updateTitle(bean: InputBean) {
        // The unlock label shows only when the bean needs ads and the interceptor claims it. In
        // every other case the bean's own title is shown.
        val title = when {
            !AdUtils.needAds(inputBean) -> {
                inputBean.title
            }

            !ServiceLocator.getInstance().getInputInterceptor().interceptBean(bean) -> {
                inputBean.title
            }

            else -> getFormattedString(R.string.watch_ad_unlock)
        }
        titleView?.setText(title)
    }

    private fun showDatePicker() {
        // Without an attached activity, no dialog is shown and nothing changes.
        val activity = fragment.activity ?: return
        if (pickerYear < 0) {
            val calendar = Calendar.getInstance()
            pickerYear = calendar.get(Calendar.YEAR)
            pickerMonth = calendar.get(Calendar.MONTH)
            pickerDay = calendar.get(Calendar.DAY_OF_MONTH)
        }
        val dialog = DatePickerDialog(
            activity,
            R.style.VideoEditorTheme_DatePickerDialog,
            { _, year, month, dayOfMonth ->
                pickerYear = year
                pickerMonth = month
                pickerDay = dayOfMonth
                // Month is zero-based, so month 2 with day 5 yields "-03-05". %02d pads only short
                // numbers, so a four-digit year is written unchanged.
                inputValue = String.format(Locale.US, "%02d-%02d-%02d", year, month + 1, dayOfMonth)
                onRelease()
                dispatchInputChangeEvent()
            },
            pickerYear,
            pickerMonth,
            pickerDay
        )
        dialog.show()
    }

    private fun showTimePicker() {
        val activity = fragment.activity ?: return
        if (pickerHour < 0) {
            val calendar = Calendar.getInstance()
            pickerHour = calendar.get(Calendar.HOUR_OF_DAY)
            pickerMinute = calendar.get(Calendar.MINUTE)
        }
        val dialog = TimePickerDialog(
            activity,
            R.style.VideoEditorTheme_DatePickerDialog,
            { _, hourOfDay, minute ->
                pickerHour = hourOfDay
                pickerMinute = minute
                // Hour 9 and minute 5 give "09:05". The true argument below selects the 24-hour
                // view, so hours run from 0 to 23.
                inputValue = String.format(Locale.US, "%02d:%02d", hourOfDay, minute)
                onRelease()
                dispatchInputChangeEvent()
            },
            pickerHour,
            pickerMinute,
            true
        )
        dialog.show()
    }

    fun resetBeanNameWithFile(inputBean: InputBean) {
        try {
            val fileList = inputBean.loadTextList(inputResourcePath)
            if (fileList.isNotEmpty()) {
                // Math.random is in [0, 1). With 3 entries the product lies in [0, 3), and toInt
                // truncates it to 0, 1 or 2, so the index is always in range.
                val randIndex = (Math.random() * fileList.size).toInt()
                // This overwrites the bean's first dropdown name, so later reads of dropdown[0]
                // see the random text; without a dropdown the text becomes the value. Any failure
                // is logged and leaves the bean unchanged.
                val text = wrapText(inputBean, fileList[randIndex])
                if (inputBean.dropdown.isNullOrEmpty()) inputValue = text else inputBean.dropdown[0].name = text
            }
        } catch (e: Exception) {
            LogFacade.errorWithCause(TAG, "resetBeanNameWithFile fail", e)
        }
    }

    private fun wrapText(inputBean: InputBean, text: String): String {
        var result = text
        // Text is wrapped only for multiline == 1 with a positive autoWrapLength that the text
        // exceeds. For example, 30 characters with length 10 go through TextWrapUtils; shorter
        // text is returned as is.
        if (inputBean.multiline == 1) {
            if (inputBean.autoWrapLength > 0 && text.length > inputBean.autoWrapLength) {
                result = TextWrapUtils.wrapText(text, inputBean.autoWrapLength)
            }
        }
        return result
    }

    open fun setValueText(text: String?) {
        valueView?.text = text
    }

    /**
     * Built on first use by onBeanBound or a click. performAction ignores inputType and runs
     * onInputClick, which is how the ad flow reaches the normal input path. shouldShowAds here
     * always returns false.
     */
    private val adsInterceptor by lazy {
        object : WatchAdsActionBase() {
            override fun getInputBean() = inputBean

            override fun getContext(): Context = context

            override fun getTracker() = ServiceLocator.getInstance().getInputInterceptor()

            override fun performAction(inputType: String) {
                onInputClick()
            }

            override fun shouldShowAds(): Boolean {
                return false
            }
        }
    }

    companion object {
        /**
         * The log tag used by both failure logs in this class.
         */
        private const val TAG = "InputStringComponent"
    }
}
