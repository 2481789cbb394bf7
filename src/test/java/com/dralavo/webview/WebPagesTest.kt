package com.dralavo.webview

import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ai.fly.base.service.GetLinkService
import com.ai.fly.biz.widget.PrivacyDialog
import com.ai.fly.start.AppHost
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.dralavo.commonutil.util.PrefUtils
import com.mv.maker.R
import com.mv.maker.server.StandInServer
import com.obdelia.webview.JsSupportWebActivity
import com.obdelia.webview.api.IJsApiModule
import com.obdelia.webview.api.IWebViewService
import com.yy.mobile.http.HostInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import webview.jsapi.JsApiBridge
import webview.jsapi.WebHost
import java.net.URL
import kotlin.concurrent.thread

/** The app's web pages: the links that open them and the JS API their scripts call. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    /**
     * A plain activity that is set up and acts as the starting point; its shadow records the
     * intents that the dialog starts.
     */
    private val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /**
     * Takes the intent most recently started from home, which removes it from the shadow's record,
     * checks that it targets CommonWebViewActivity, and builds that activity from it.
     */
    private fun openStartedPage(): CommonWebViewActivity {
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(CommonWebViewActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CommonWebViewActivity::class.java, intent).setup().get()
    }

    /**
     * The cast fails if the first child of webContainer is not the WebView.
     */
    private fun webViewOf(page: CommonWebViewActivity): WebView =
        page.findViewById<FrameLayout>(R.id.webContainer).getChildAt(0) as WebView

    @Test
    fun thePrivacyLinkOfThePrivacyDialogOpensTheServersPrivacyPage() {
        // As at the first start (no terms seen yet): the server names the privacy page.
        PrefUtils.putString(R.string.pre_key_privacy_version, "")
        // getLink returns before the link is stored, so the next line polls prefs until a URL of
        // this test's server shows up.
        Axis.getService(GetLinkService::class.java)!!.getLink("privacy")
        waitFor("the privacy link") { PrefUtils.getString(R.string.pre_key_privacy_url)?.startsWith(server.url()) == true }
        val link = PrefUtils.getString(R.string.pre_key_privacy_url)!!

        val dialog = PrivacyDialog(home).apply { show() }
        val warn = dialog.findViewById<TextView>(R.id.tvWarn)
        val text = warn.text as Spanned
        val privacy = text.getSpans(0, text.length, ClickableSpan::class.java)
            .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "Privacy Policy" }
        privacy.onClick(warn)

        val page = openStartedPage()
        assertEquals(link, shadowOf(webViewOf(page)).lastLoadedUrl)
        assertEquals("Privacy Policy", page.findViewById<TextView>(R.id.webTitleTv).text.toString())
        assertTrue(link.startsWith(server.url()))
        // Fetching the link from the server proves that it names a real page and not only a stored
        // string.
        assertTrue(URL(link).readText().contains("<h1>Privacy Policy</h1>"))
    }

    @Test
    fun aPageScriptReachesTheModuleItNamesAndItsCallback() {
        val calls = ArrayList<String>()
        val hosts = ArrayList<WebHost>()
        // The app link of an event page, from the launcher's activity as Android hands it over.
        val app = RuntimeEnvironment.getApplication().also { createProviders(it) }
        val link = "https://app.example/events/holi.html?action=web/innershare"
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The ACTION_VIEW intent carries the launcher's component, and follow gives back the
        // activity the app ends on after handling it.
        val page = AppHost(app).follow(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(launcher.component), 30, 3000).get()
        assertTrue(page is JsSupportWebActivity)
        val webView = webViewOf(page as JsSupportWebActivity)
        assertEquals(link, shadowOf(webView).lastLoadedUrl)
        // A module of the page's API, in the place of the app's own one of that name.
        Axis.getService(IWebViewService::class.java)!!.addJsApiModule(object : IJsApiModule {
            override fun moduleName() = "ui"
            // Records each call and its host, answers the JS callback with the string 'done', and
            // returns code 0.
            override fun invoke(method: String, data: String, callback: IJsApiModule.JsApiCallback?, webviewhost: WebHost): String {
                calls.add("$method $data")
                hosts.add(webviewhost)
                callback?.invokeCallback("'done'")
                return "{\"code\":0}"
            }
            override fun release() {}
        })

        // The page's script runs on the WebView's own thread.
        val bridge = shadowOf(webView).getJavascriptInterface(JsApiBridge.NAME) as JsApiBridge
        var answer: String? = null
        // The answer is written on the other thread and read by the poll below.
        thread { answer = bridge.invoke("ui", "showShareDialog", "{\"title\":\"Holi\"}", "onShare") }
        waitFor("the module's answer") { answer != null }
        assertEquals("{\"code\":0}", answer)
        assertEquals(listOf("showShareDialog {\"title\":\"Holi\"}"), calls)
        // The module gets the page's own activity through its host.
        assertSame(page, hosts.single().getActivity())
        // The bridge evaluates the callback name with the module's argument, onShare('done'), and
        // this can happen after invoke has returned, so the test polls for it.
        waitFor("the callback") { shadowOf(webView).lastEvaluatedJavascript == "onShare('done')" }

        // A module nobody registered answers with an error and runs nothing.
        assertTrue(bridge.invoke("pay", "buy", "{}", null).contains("\"code\":-1"))
        // The count is still the one from the call above, so the "ui" module was not reached for
        // "pay".
        assertEquals(1, calls.size)
    }
}
