/*
 * Drives the template editor end to end under Robolectric, against a StandInServer started afresh
 * for each test. Two tests open the edit screen through a deep link routed by AppHost, fetch the
 * template, then act on its inputs, its make step or its watermark. The other two call the
 * editor's input-interceptor routing and VideoEditorHelper.createFragment directly. Field
 * initializers point HostInterceptor.SERVER_URL at the new server, and stop() clears the property
 * and stops the server after each test. Progress is polled with waitFor, and activities the app
 * only asks to start are built by hand from the recorded intents, with their results fed back.
 */
package com.ai.fly.material.edit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.biz.material.edit.MaterialEditResultActivity
import com.ai.fly.biz.material.edit.MaterialLocalVideoEditFragment
import com.ai.fly.biz.material.edit.localvideoedit.config.SwitchableInterceptor
import com.ai.fly.biz.material.edit.localvideoedit.config.SwitchableInterceptorWithInputBean
import com.ai.fly.biz.material.edit.localvideoedit.report.VideoEditorInit
import com.ai.fly.start.AppHost
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.ai.material.videoeditor3.VideoEditorHelper
import com.ai.material.videoeditor3.ui.UserInputFragment
import com.ai.material.videoeditor3.ui.component.InputImageComponent
import com.ai.material.videoeditor3.ui.component.InputStringComponent
import com.mv.maker.R
import com.mv.maker.server.StandInServer
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.ui.InputStringActivity
import com.yy.bi.videoeditor.ui.VideoEditFragment
import com.yy.mobile.http.HostInterceptor
import interceptor.InputCallback
import interceptor.InputInterceptor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import com.ai.material.videoeditor3.ui.VideoEditFragment as Editor

/** A template from the stand-in server opened by its link, filled in and made. */
@RunWith(RobolectricTestRunner::class)
class MaterialEditTest {

    /**
     * JUnit builds a new instance for each test, so this runs once per test: each test gets its
     * own server, and its URL is in the system property before the app field below calls
     * createProviders.
     */
    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }
    /**
     * The package's launcher intent. Its component is reused below to aim the deep-link intents at
     * the same entry activity, and the !! fails the test at construction if there is none.
     */
    private val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /**
     * Runs after every test, pass or fail, and undoes both effects of the server field.
     */
    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly and that is shown.
     * A ViewGroup is searched child by child in index order and yields the first non-null hit; any
     * other view yields null. A hidden TextView with matching text is skipped, so waiting on a
     * non-null result waits for visibility, not just inflation.
     */
    private fun shown(root: View, text: String): View? = when {
        root is TextView && root.text?.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shown(root.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun linkOpensTheTemplatesInputsAndTheMakeOpensTheResultWithTheVideo() {
        // The other editor link below has the same shape and differs only in bi_id.
        val link = Uri.parse("vfly://fly.ai.com?r=web/unsupport&action=material/edit&bi_id=mv1001")
        // Started from the launcher first: a link alone goes on before StartActivity sets up the ads.
        AppHost(app).follow(launcher, 30, 3000)
        // The view intent is aimed at the launcher's component, so it enters through that
        // activity. follow(...).get() gives the activity the navigation ends on.
        val edit = AppHost(app).follow(Intent(Intent.ACTION_VIEW, link).setComponent(launcher.component), 30, 3000).get()
        assertTrue(edit is MaterialEditActivity)
        val fm = (edit as FragmentActivity).supportFragmentManager
        // single() fails unless exactly one MaterialLocalVideoEditFragment is attached; its
        // inputResourceDir and progress dialog are read later.
        val host = fm.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().single()
        val root = edit.window.decorView
        // "Download template": the package is fetched and unzipped, then the editor shows its inputs.
        edit.findViewById<View>(R.id.submitLayout).performClick()
        waitFor("the inputs") { shown(root, "Happy Birthday") != null }
        // This goes two fragment levels down. The host's videoEditFragment holds the videoeditor3
        // fragment (imported as Editor) in its child manager, and that fragment's child manager
        // holds the input list under the tag user_input_fragment.
        val editor = (host.videoEditFragment as VideoEditFragment).childFragmentManager.fragments.filterIsInstance<Editor>().single()
        val inputs = editor.childFragmentManager.findFragmentByTag("user_input_fragment") as UserInputFragment
        // Component classes are compared in order, so a swapped, missing or extra input fails.
        assertEquals(listOf(InputStringComponent::class, InputImageComponent::class), inputs.mInputComponentList.map { it::class })
        // The text input is locked until its rewarded ad has been watched.
        assertTrue(AppHost.texts(root).containsAll(listOf(app.getString(R.string.watch_ad_unlock), "Photo")))

        // The ad stand-in plays the rewarded video at once; its reward opens the input screen, where the
        // user types a text; the string handler writes it into the effect's file.
        shown(root, "Happy Birthday")!!.performClick()
        // lateinit because it is assigned only inside the waitFor predicate; reading it before a
        // match throws.
        lateinit var started: ShadowActivity.IntentForResult
        waitFor("the input screen") {
            // Each poll advances the main looper by 100 ms, so posted ad and reward callbacks get
            // to run before the started activities are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // generateSequence drains the recorded startActivityForResult calls until the shadow
            // returns null. firstOrNull stops at the first call aimed at InputStringActivity and
            // stores it; any other calls read along the way are dropped.
            generateSequence { shadowOf(edit).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == InputStringActivity::class.java.name }?.also { started = it } != null
        }
        // Robolectric does not launch started activities, so the input screen is built from the
        // recorded intent and driven by hand.
        val typing = Robolectric.buildActivity(InputStringActivity::class.java, started.intent).setup().get()
        typing.findViewById<EditText>(R.id.etValue).setText("Hello Ada")
        typing.findViewById<View>(R.id.btnOk).performClick()
        // Hands the input screen's result intent back to the edit screen as a RESULT_OK reply to
        // the same request intent.
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(typing).resultIntent)
        val textFile = File(host.inputResourceDir, "effect/text.json")
        // The whole file must equal this exact JSON, so extra fields or whitespace keep the wait
        // going until it times out.
        waitFor("the text in its file") { textFile.readText() == "{\"text\":\"Hello Ada\"}" }

        // Make: the renderer's stand-in writes the video and the result screen opens with it.
        ShadowStatFs.registerStats(app.externalCacheDir ?: app.cacheDir, 100_000, 50_000, 50_000)
        edit.findViewById<View>(R.id.submitLayout).performClick()
        // peek leaves the intent queued, so the next line can take it.
        waitFor("the result screen") { shadowOf(edit).peekNextStartedActivity() != null }
        val result = shadowOf(edit).nextStartedActivity
        assertEquals(MaterialEditResultActivity::class.java.name, result.component?.className)
        // ext_result_path names the made file; the !! fails if the result intent lacks it.
        val made = File(result.getStringExtra("ext_result_path")!!)
        // Byte equality with the template folder's video.mp4 shows the made file is exactly that
        // video.
        assertArrayEquals(File(host.inputResourceDir, "video.mp4").readBytes(), made.readBytes())
        // The make's progress dialog must already be dismissed when the result screen has been
        // started.
        assertFalse(host.makeProgressDialog.isShowing())
    }

    @Test
    fun theWatermarkIsRemovedByWatchingTheRewardedVideo() {
        // Started from the launcher first: a link alone goes on before StartActivity sets up the ads.
        AppHost(app).follow(launcher, 30, 3000)
        val link = Uri.parse("vfly://fly.ai.com?r=web/unsupport&action=material/edit&bi_id=mv1013")
        val edit = AppHost(app).follow(Intent(Intent.ACTION_VIEW, link).setComponent(launcher.component), 30, 3000).get()
        edit.findViewById<View>(R.id.submitLayout).performClick()
        val pro = edit.findViewById<View>(R.id.proRl)
        // proRl is found before the wait, and the wait then polls until it is shown.
        waitFor("the inputs") { pro.isShown }
        pro.performClick()
        // "Watch a video": the ad stand-in plays its rewarded video, whose reward removes the watermark.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.videoBgView).performClick()
        // Waits for this exact toast text.
        waitFor("the reward") { ShadowToast.getTextOfLatestToast() == "Watermark removed" }
        // GONE rather than INVISIBLE: the entry no longer takes up layout space.
        assertEquals(View.GONE, pro.visibility)
    }

    @Test
    fun textInputsAskTheStringInterceptorAndTheOthersThePictureOne() {
        // Runs the editor init first, because the interceptor below is read from ServiceLocator.
        VideoEditorInit.init()
        val asked = ArrayList<String>()
        // Builds a recording interceptor. intercept logs "name intercept", interceptBean logs the
        // name followed by the bean's type, and both return add's result, which is true for an
        // ArrayList. onBeanUpdated records nothing.
        fun slot(name: String) = object : InputInterceptor {
            override fun intercept(view: View?, callback: InputCallback?) = asked.add("$name intercept")
            override fun interceptBean(bean: InputBean?) = asked.add("$name ${bean?.type}")
            override fun onBeanUpdated(bean: InputBean?) {}
        }
        // Installs one recorder in each switchable interceptor, so the name in each log line shows
        // which switch a call reached.
        SwitchableInterceptorWithInputBean.setDelegate(slot("text"))
        SwitchableInterceptor.setDelegate(slot("picture"))
        val interceptor = ServiceLocator.getInstance().inputInterceptor
        // A tap asks about its input, then intercepts: both reach that input's slot.
        for (type in listOf("string", "image")) {
            // Each round tells the interceptor the bean first, then intercepts with nulls, as a
            // tap would.
            interceptor.interceptBean(InputBean().apply { this.type = type })
            interceptor.intercept(null, null)
        }
        // Worked order: the string round reaches text for both calls, then the image round reaches
        // picture for both, four entries in all.
        assertEquals(listOf("text string", "text intercept", "picture image", "picture intercept"), asked)
        // Both delegates are static state; clearing them keeps later tests from reaching these
        // recorders.
        SwitchableInterceptorWithInputBean.clear()
        SwitchableInterceptor.clear()
    }

    @Test
    fun theEditorOpensOnlyAfterTheAppsInitAndWithAVideoEffect() {
        // A template folder holding only a uiinfo.conf that contains an empty JSON object.
        val dir = File(app.cacheDir, "template").apply { mkdirs(); File(this, "uiinfo.conf").writeText("{}") }
        val options = VideoEditOptions().apply {
            // The input, font and output paths all point at the same folder.
            inputResourcePath = dir.path
            fontResourcePath = dir.path
            outputVideoPath = dir.path
            inputBeanList = emptyList()
            // Fully qualified, since only VideoEditOptions is imported from that package; no
            // videoEffect is set yet.
            videoInputBean = com.yy.bi.videoeditor.pojo.VideoInputBean().apply { videoPath = "video.mp4" }
            videoOutputBean = com.yy.bi.videoeditor.pojo.VideoOutputBean()
        }
        // With the config cleared, the next call is made as if the editor had not been
        // initialized.
        ServiceLocator.getInstance().config = null
        val before = assertThrows(VideoEditException::class.java) { VideoEditorHelper.createFragment(app, options) }
        // The exception's uiTips text must name the VideoEditorAPI.init() call.
        assertTrue(before.uiTips.contains("VideoEditorAPI.init()"))
        VideoEditorInit.init()
        // After init the call still throws; the only change before the successful call below is
        // adding videoEffect.
        assertThrows(VideoEditException::class.java) { VideoEditorHelper.createFragment(app, options) }
        options.videoInputBean.videoEffect = "effect.ofeffect"
        // With an effect file name set, the same options yield the videoeditor3 fragment.
        assertTrue(VideoEditorHelper.createFragment(app, options) is Editor)
    }
}
