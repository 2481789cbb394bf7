package com.dralavo.templatemaker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ai.fly.biz.material.edit.localvideoedit.report.VideoEditorInit
import com.ai.fly.material.home.MaterialHomeFragment
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.templatemaker.bgcategory.TmpBgCategoryActivity
import com.dralavo.templatemaker.bgcategory.TmpBgCategoryFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.dralavo.templatemaker.post.CustomTmpResultActivity
import com.dralavo.templatemaker.ui.TemplateMakerActivity
import com.dralavo.templatemaker.ui.TemplateMakerViewModel
import com.dralavo.templatemaker.ui.editpanel.TmTextInputActivity
import com.dralavo.templatemaker.ui.effectpanel.TmEffectItemFragment
import com.dralavo.templatemaker.ui.effectpanel.TmEffectMainFragment
import com.dralavo.templatemaker.ui.effectpanel.TmEffectMainViewModel
import com.ai.fly.biz.material.edit.localvideoedit.report.GetEffectCategoryRsp
import com.ai.material.pro.bean.EffectCategory
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.mv.maker.R
import com.mv.maker.server.StandInServer
import com.yy.mobile.http.HostInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Magic Video on the home feed: the stand-in server's background categories, each page its own
 * backgrounds; Make on one downloads it, asks for a photo and opens the template maker on both,
 * whose effect panel puts a sticker and a typed text on the video; Make exports it to the result
 * screen, which shares it.
 */
@RunWith(RobolectricTestRunner::class)
class TemplateMakerTest {

    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }

    init {
        shadowOf(app).grantPermissions(
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"
        )
    }

    @After
    fun stop() {
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /** The views with id under view, shown or not. */
    private fun views(view: View, id: Int): List<View> = when {
        view.id == id -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), id) }
        else -> emptyList()
    }

    /** The background names a page of the category pager lists. */
    private fun names(page: View): List<String> =
        views(page, R.id.nameTv).map { (it as TextView).text.toString() }

    /** The list of the category page shown (the only page resumed). */
    private fun currentPage(activity: TmpBgCategoryActivity): View =
        activity.supportFragmentManager.fragments.filterIsInstance<TmpBgCategoryFragment>().single { it.isResumed }
            .requireView().findViewById(R.id.contentRecyclerView)

    /** The intent with which activity started a screen of cls, once it did. */
    private fun started(activity: Activity, cls: Class<*>): Intent {
        var intent: Intent? = null
        waitFor(cls.simpleName) {
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach { if (it.component?.className == cls.name) intent = it }
            intent != null
        }
        return intent!!
    }

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The first row of the effect panel's list of type, once its effects (not the loading view) are laid out. */
    private fun firstEffect(maker: Activity, type: String): View {
        var row: View? = null
        waitFor("the $type effects") {
            row = fragments((maker as AppCompatActivity).supportFragmentManager).filterIsInstance<TmEffectItemFragment>()
                .filter { it.arguments?.getString("EXTRA_TYPE") == type }
                .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.effectRecyclerView) }
                .firstOrNull { (it.adapter as? BaseQuickAdapter<*, *>)?.data?.isNotEmpty() == true }
                ?.findViewHolderForAdapterPosition(0)?.itemView
            row != null
        }
        return row!!
    }

    @Test
    fun magicVideoOpensTheBackgroundsAndABackgroundOpensTheTemplateMaker() {
        VideoEditorInit.init() // as the main screen does at the app's start (the editors' server and callbacks)
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val feed = MaterialHomeFragment.newInstance()
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, feed).commitNow()
        feed.magicVideoView.performClick()

        val categories = Robolectric.buildActivity(TmpBgCategoryActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val pager = categories.findViewById<ViewPager>(R.id.contentVp)
        waitFor("the categories") { pager.adapter?.count == 3 }
        val tabs = categories.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Love", "Birthday", "Nature"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        waitFor("the love backgrounds") { runCatching { names(currentPage(categories)) }.getOrNull() == listOf("Hearts", "Roses", "Candle light") }

        pager.currentItem = 1
        waitFor("the birthday backgrounds") { runCatching { names(currentPage(categories)) }.getOrNull() == listOf("Balloons", "Cake") }

        // Make on "Cake": its video downloads, then the picker asks for a photo.
        val cake = (currentPage(categories) as RecyclerView).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.first { names(it) == listOf("Cake") }
        }
        cake.findViewById<View>(R.id.makeTv).performClick()
        var pick: Intent? = null
        waitFor("the picker") {
            generateSequence { shadowOf(categories).nextStartedActivityForResult }.forEach {
                if (it.intent.action == Intent.ACTION_GET_CONTENT) pick = it.intent
            }
            pick != null
        }
        val downloaded = File(app.externalCacheDir ?: app.cacheDir, ".materialComponent").listFiles { f -> f.name.startsWith("bg_2102_") }!!.toList()
        assertEquals(1, downloaded.size)

        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(categories).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        val makerScreen = Robolectric.buildActivity(TemplateMakerActivity::class.java, started(categories, TemplateMakerActivity::class.java)).setup()
        // A turn of the screen makes the maker again, on the same session.
        val maker = makerScreen.recreate().get()
        assertTrue(!maker.isFinishing)
        val effectTabs = maker.findViewById<TabLayout>(R.id.tabLayout)
        waitFor("the effect categories") { effectTabs.tabCount == 3 }
        assertEquals(listOf("Stickers", "Frames", "Texts"), (0 until effectTabs.tabCount).map { effectTabs.getTabAt(it)!!.text.toString() })

        // Tapping the first sticker downloads it and puts it on the video.
        val model = ViewModelProviders.of(maker).get(TemplateMakerViewModel::class.java)
        firstEffect(maker, "sticker").performClick()
        waitFor("the sticker on the video") { model.currentEffectItem.value != null }
        assertEquals("sticker", model.currentEffectItem.value!!.effType)

        // A text effect asks for its text; the text typed goes into the effect's text on the video.
        effectTabs.getTabAt(2)!!.select()
        firstEffect(maker, "text").performClick()
        var textInput: Intent? = null
        waitFor("the text input") {
            generateSequence { shadowOf(maker).nextStartedActivityForResult }.forEach {
                if (it.intent.component?.className == TmTextInputActivity::class.java.name) textInput = it.intent
            }
            textInput != null
        }
        val textScreen = Robolectric.buildActivity(TmTextInputActivity::class.java, textInput).setup().get()
        textScreen.findViewById<EditText>(R.id.valueEt).setText("Happy birthday")
        textScreen.findViewById<View>(R.id.okBtn).performClick()
        shadowOf(maker).receiveResult(textInput, shadowOf(textScreen).resultCode, shadowOf(textScreen).resultIntent)
        val textDir = AppCacheFileUtil.getCacheDir("tm_effects").listFiles { f -> f.name.startsWith("301_") }!!.single()
        assertTrue(File(textDir, "text.json").readText().contains("Happy birthday"))

        // Another list of categories (the network's after the cache's) shows each category's own
        // effects under its title: the third tab is now Frames.
        val effectPanel = fragments(maker.supportFragmentManager).filterIsInstance<TmEffectMainFragment>().single()
        ViewModelProviders.of(effectPanel)[TmEffectMainViewModel::class.java].effectCateResult.value = GetEffectCategoryRsp(
            arrayListOf(EffectCategory("text", "Texts"), EffectCategory("sticker", "Stickers"), EffectCategory("frame", "Frames"))
        )
        assertEquals("Frames", effectTabs.getTabAt(effectTabs.selectedTabPosition)!!.text.toString())
        waitFor("the frames page") {
            fragments(effectPanel.childFragmentManager).filterIsInstance<TmEffectItemFragment>()
                .singleOrNull { it.isResumed }?.arguments?.getString("EXTRA_TYPE") == "frame"
        }

        // Make exports the video (the renderer stand-in copies the background) to the result screen,
        // whose "Other" share opens the system's share sheet.
        maker.findViewById<View>(R.id.makeTv).performClick()
        val result = Robolectric.buildActivity(CustomTmpResultActivity::class.java, started(maker, CustomTmpResultActivity::class.java)).setup().get()
        val shareRow = result.findViewById<RecyclerView>(R.id.share_recycler)
        shareRow.scrollToPosition(5)
        waitFor("the share row") { shareRow.findViewHolderForAdapterPosition(5) != null }
        shareRow.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.shareFl).performClick()
        val chooser = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("video/mp4", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
    }
}
