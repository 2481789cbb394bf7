/*
 * Builds a privacy consent dialog whose wording depends on two stored preference flags and turns
 * marked parts of the warning text into tappable links. The constructor inflates the layout, sizes
 * it, wires both buttons and then calls initContent. initContent fills the title, warning and
 * body, strips the brace and bracket markers, and places spans where the marked words now sit.
 * Button taps go to a listener supplied through setBtnClickListener; the dialog never dismisses
 * itself, so that listener decides what happens next.
 */
package com.ai.fly.biz.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.ai.fly.R
import com.ai.fly.utils.LocaleHelper
import com.ai.fly.view.NoUnderlineClickableSpan
import com.bi.basesdk.AppService
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.webview.WebViewService

import tv.athena.core.axis.Axis

class PrivacyDialog @JvmOverloads
constructor(context: Context, themeResId: Int = R.style.ProActionDialogTheme) :
    Dialog(context, themeResId), View.OnClickListener , DialogInterface.OnDismissListener {

    // Receives BUTTON_NEGATIVE or BUTTON_POSITIVE from onClick; it stays null until
    // setBtnClickListener is called, and until then button taps do nothing.
    private var btnClickListener: DialogInterface.OnClickListener? = null

    init {
        setContentView(R.layout.dialog_usercenter_privacy)
        // Width is 80% of the screen, so a 1080-pixel-wide screen gives 864; -2 is WRAP_CONTENT,
        // letting the height follow the text.
        findViewById<LinearLayout>(R.id.rootLl).layoutParams =
            FrameLayout.LayoutParams((DensityUtil.getScreenWidth() * 0.8f).toInt(), -2)
            findViewById<TextView>(R.id.negativeTv).setOnClickListener(this)
            findViewById<TextView>(R.id.positiveTv).setOnClickListener(this)
            setOnDismissListener(this)
            initContent()
    }


    fun initContent() {
        val isUpdatePrivacy = PrefUtils.getBoolean(R.string.pre_key_is_privacy_update,false)
        val checkPrivacy = PrefUtils.getBoolean(R.string.pre_key_has_check_privacy,false)

        // The update wording is used only when both the privacy-update flag and the has-checked
        // flag are set; any other combination falls back to the first-time summary wording.
        if (isUpdatePrivacy && checkPrivacy){
            findViewById<TextView>(R.id.tvTitle).setText(context.getString(R.string.usercenter_user_privacy_policy_update))
            findViewById<TextView>(R.id.tvWarn).setText(context.getString(R.string.usercenter_privacy_warn_update))
            // Outside a Chinese locale the update declaration is shown as it is, without
            // formatting the app name into it.
            if (LocaleHelper.isNotChineseLocale()){
                findViewById<TextView>(R.id.tvContent).setText(context.getString(R.string.usercenter_privacy_declaration_update))
            }
            else
                findViewById<TextView>(R.id.tvContent).setText(String.format(context.getString(R.string.usercenter_privacy_declaration_update),Axis.getService(AppService::class.java)?.appName()))
        }else{
            findViewById<TextView>(R.id.tvTitle).setText(context.getString(R.string.usercenter_user_privacy_policy_summary))
            findViewById<TextView>(R.id.tvWarn).setText(context.getString(R.string.usercenter_privacy_warn))
            // The declaration format receives the app name twice; the safe call passes null when
            // the AppService lookup returns null.
            val appName = Axis.getService(AppService::class.java)?.appName()
            findViewById<TextView>(R.id.tvContent).setText(String.format(context.getString(R.string.usercenter_privacy_declaration),appName,appName))
        }

        // Spans are computed on the warning text just set, which marks the terms link with braces
        // and the policy link with square brackets.
        val text: String = findViewById<TextView>(R.id.tvWarn).text.toString()

        // For "Read {Terms} and [Policy]" this gives termsStart 5 and termsEnd 10; once the braces
        // are removed, 5 to 10 with an exclusive end covers exactly "Terms".
        val termsStart = text.indexOf("{")
        // 去除 '{' 后下标前移一位
        var termsEnd = text.lastIndexOf('}') - 1
        if (termsEnd < 0) {
            termsEnd = 0
        }

        // 去除 { } 特殊标记
        val content = text.replace("{", "").replace("}", "")

        // Bracket positions are taken from the brace-free text; continuing the example, "Read
        // Terms and [Policy]" gives 15 and 21, which covers "Policy" once the brackets are
        // removed.
        val policyStart = content.indexOf("[")
        // 去除 '[' 后下标前移一位
        var policyEnd = content.lastIndexOf(']') - 1
        if (policyEnd < 0) {
            policyEnd = 0
        }
        // 去除 [ ] 特殊标记
        val newContent = content.replace("[", "").replace("]", "")

        val ss = SpannableString(newContent)
        // The terms link is coloured and made clickable only while the user has not yet checked
        // the policy; otherwise those words stay plain text.
        if (!checkPrivacy) {
            ss.setSpan(object : NoUnderlineClickableSpan() {
                override fun onClick(view: View) {
                    Axis.getService(WebViewService::class.java)?.toTermsOfUse(context)
                }
            }, termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(
                ForegroundColorSpan(Color.parseColor("#ab8e4e")),
                termsStart,
                termsEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // The policy link is always added and opens the privacy_url string through WebViewService;
        // the call is skipped when the service lookup returns null.
        ss.setSpan(object : NoUnderlineClickableSpan() {
            override fun onClick(view: View) {
                Axis.getService(WebViewService::class.java)?.toPrivacyPolicy(
                    context,
                    context.getString(R.string.privacy_url)
                )
            }
        }, policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        ss.setSpan(
            ForegroundColorSpan(Color.parseColor("#ab8e4e")),
            policyStart,
            policyEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it the
        // spans would be coloured but would not respond to taps.
        findViewById<TextView>(R.id.tvWarn).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvWarn).text = ss

    }


    // Compares the tapped view with the two button views and reports the matching button code; any
    // other view is ignored.
    override fun onClick(v: View) {
        if (v == findViewById<TextView>(R.id.negativeTv)) {
            btnClickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
        } else if (v == findViewById<TextView>(R.id.positiveTv)) {
            btnClickListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
        }
    }


    fun setBtnClickListener(listener: DialogInterface.OnClickListener) {
        this.btnClickListener = listener
    }

    override fun onDismiss(dialog: DialogInterface?) {

    }
}
