/*
 * Implements the registered web view service by turning each request into an Activity launch,
 * either of an external viewer or of an in-app web page. gotoBrowser falls back to gotoWebView
 * when the view intent fails. The privacy and terms entries first unwrap their Context to an
 * Activity, then delegate to gotoWebView.
 */
package webview

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import com.ai.fly.pay.PayService
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.webview.AdWebViewActivity
import com.dralavo.webview.CommonWebViewActivity
import com.dralavo.webview.R
import com.dralavo.webview.WebViewService
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 * Desc: webView ServiceImpl
 */
@ServiceRegister(serviceInterface = WebViewService::class)
class WebViewServiceImpl : WebViewService {

    /**
     * Walks the ContextWrapper chain through baseContext until an Activity is found; if none is
     * found, the final cast throws ClassCastException.
     */
    private fun Context.findActivity(): Activity {
        return if (this is Activity) {
            this
        } else {
            var context = this
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            this as Activity
        }
    }

    /**
     * 跳转至浏览器
     * @param url 要跳转的url
     */
    override fun gotoBrowser(activity: Activity, url: String?) {
        try {
            val oughtToOpenInBrowserIntent =
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(url)
                    // NEW_TASK lets the view intent start its target in a separate task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            activity.startActivity(oughtToOpenInBrowserIntent)
        } catch (ex: Exception) {
            // Any exception, such as no app handling the URI, falls back to the in-app page with
            // an empty title; a null url becomes an empty string.
            gotoWebView(activity, "", url ?: "")
            ex.printStackTrace()
        }
    }

    /**
     * 进入WebViewActivity
     * @param activity 上下文
     * @param title 头部标题
     * @param url webView地址
     */
    override fun gotoWebView(activity: Activity, title: String, url: String) {
        val intent = Intent(activity, CommonWebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        activity.startActivity(intent)
    }

    /**
     * 跳转至广告服务平台 Activity
     * @param context ActivityContext
     * @param url url
     */
    override fun toAdWebView(context: Context?, url: String?) {
        // A null context or URL makes this a silent no-op.
        if (context == null || url == null) {
            return
        }
        AdWebViewActivity.start(context, url)
    }

    /**
     * 跳转至隐私政策
     */
    override fun toPrivacyPolicy(context: Context, defaultUrl: String) {
        var url = defaultUrl
        // A stored non-empty privacy URL overrides defaultUrl; a null or empty stored value keeps
        // the default.
        PrefUtils.getString(R.string.pre_key_privacy_url)?.apply {
            if (this.isNotEmpty()) {
                url = this
            }
        }

        // Needed because gotoWebView takes an Activity; this throws if no Activity sits beneath
        // the context.
        val activity = context.findActivity()
        gotoWebView(activity, context.getString(R.string.privacy_policy), url)
    }

    /**
     * 跳转至使用条款
     */
    override fun toTermsOfUse(context: Context) {
        val activity = context.findActivity()
        // A missing PayService or a null terms URL passes an empty URL on.
        gotoWebView(
            activity,
            context.getString(R.string.terms_use),
            Axis.getService(PayService::class.java)?.getTermsUrl() ?: ""
        )
    }
}
