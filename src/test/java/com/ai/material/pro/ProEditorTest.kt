/*
 * Drives the pro editor under Robolectric against a StandInServer. Each test follows a deep link
 * to template mv1012 through AppHost, opens the template editor and launches the pro editor from
 * it, then works the effect panel. Small extension properties reach from the activity to the
 * single ProVideoEditFragment, its panel and player child fragments, and the player's timeline
 * tracks. openCategory and tap drive the panel's adapters through their click listeners. Every
 * asynchronous step is awaited with waitFor on a condition, so the tests check timeline track
 * names, panel rows, the saved config and started activities, not timing.
 */
package com.ai.material.pro

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.biz.material.edit.MaterialEditActivity
import com.ai.fly.biz.material.edit.MaterialLocalVideoEditFragment
import com.ai.fly.biz.material.edit.localvideoedit.report.VideoEditorInit
import com.ai.fly.start.AppHost
import com.ai.fly.start.createProviders
import com.ai.fly.start.waitFor
import com.ai.material.pro.bean.EffectCategory
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.playerview.VideoPlayerProFragment
import com.ai.material.pro.post.ProEditResultActivity
import com.ai.material.pro.ui.ProVideoEditActivity
import com.ai.material.pro.ui.ProVideoEditFragment
import com.ai.material.pro.ui.ProVideoEditViewModel
import com.ai.material.pro.ui.panel.ProEffectListAdapter
import com.ai.material.pro.ui.panel.ProEffectListFragment
import com.ai.material.pro.ui.panel.ProEffectMainFragment
import com.ai.material.pro.ui.panel.ProMainPanelFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mv.maker.R
import com.mv.maker.server.StandInServer
import com.yy.bi.videoeditor.ui.VideoEditFragment
import com.yy.mobile.http.HostInterceptor
import com.yy.skymedia.SkyTrack
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import com.ai.material.videoeditor3.ui.VideoEditFragment as Editor

/** The pro editor opened as the app opens it, on the stand-in's pro template (mv1012) and effects. */
@RunWith(RobolectricTestRunner::class)
class ProEditorTest {

    /**
     * Runs when the test instance is built, before any test body, and publishes the server's URL
     * under HostInterceptor.SERVER_URL; stop clears it again.
     */
    private val server = StandInServer.start(0).also { System.setProperty(HostInterceptor.SERVER_URL, it.url()) }
    /**
     * createProviders runs on the Robolectric application once per test instance, before any
     * screen is opened.
     */
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it) }

    @After
    fun stop() {
        // The property is cleared before the server stops, so a later test cannot pick up this
        // test's URL.
        System.clearProperty(HostInterceptor.SERVER_URL)
        server.stop()
    }

    /**
     * single() fails the test if the activity holds no ProVideoEditFragment or more than one.
     */
    private val FragmentActivity.editor get() =
        supportFragmentManager.fragments.filterIsInstance<ProVideoEditFragment>().single()
    /**
     * Both lookups cast by container id; any other fragment in panel_fragment or player_fragment
     * throws ClassCastException.
     */
    private val ProVideoEditFragment.panel get() = childFragmentManager.findFragmentById(R.id.panel_fragment) as ProMainPanelFragment
    private val ProVideoEditFragment.player get() = childFragmentManager.findFragmentById(R.id.player_fragment) as VideoPlayerProFragment
    /**
     * toList copies the tracks, so each check filters a snapshot of the timeline as it was at that
     * moment.
     */
    private val FragmentActivity.tracks: List<SkyTrack> get() = editor.player.timeline.timeline.tracks.toList()

    /**
     * The cast is unchecked: T is only what the caller says the adapter holds, and a wrong T fails
     * later, when an item is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> adapterOf(view: View, id: Int) = view.findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<T, *>

    /**
     * Calls the adapter's click listener directly with a null view, as a tap on that row would,
     * skipping layout and touch; !! fails if no listener is set.
     */
    private fun <T> tap(adapter: BaseQuickAdapter<T, *>, position: Int) =
        adapter.onItemClickListener!!.onItemClick(adapter, null, position)

    /** Opens category [name] of the effect panel and waits for its effects. */
    private fun openCategory(pro: FragmentActivity, name: String): ProEffectListAdapter {
        val cates = pro.editor.panel.childFragmentManager.findFragmentById(R.id.effect_fragment) as ProEffectMainFragment
        val categories = adapterOf<EffectCategory>(cates.requireView(), R.id.effectCateRv)
        // The category row fills asynchronously, so it has to be non-empty before the index of the
        // wanted name can be looked up.
        waitFor("the categories") { categories.data.isNotEmpty() }
        // indexOfFirst gives -1 when no category has this name, and that position is what gets
        // tapped.
        tap(categories, categories.data.indexOfFirst { it.name == name })
        // lateinit because the adapter is only found inside the wait; it is returned only after a
        // passing check has set it.
        lateinit var list: ProEffectListAdapter
        waitFor("the effects of $name") {
            // The list fragment and its view appear some time after the tap, so every check looks
            // them up again.
            val f = cates.childFragmentManager.fragments.filterIsInstance<ProEffectListFragment>().singleOrNull()
            f?.view?.let { list = it.findViewById<RecyclerView>(R.id.contentRv).adapter as ProEffectListAdapter }
            // && stops at a missing view, so list is read only after the line above has set it.
            f?.view != null && list.data.isNotEmpty()
        }
        return list
    }

    /** The effects in the panel's row, by name. */
    private fun panelEffects(pro: FragmentActivity) =
        adapterOf<EffectContext>(pro.editor.panel.requireView(), R.id.recycler_view).data.map { it.config.item?.name }

    /**
     * Effect tracks are told apart by the pro_ prefix; the template's other tracks are left out.
     */
    private fun effectTracks(pro: FragmentActivity) = pro.tracks.filter { it.name.startsWith("pro_") }.map { it.name }

    /**
     * The template (mv1012) opened by its link and downloaded, then the template editor's "pro edit"
     * slot as its entry button calls it; answers the template editor and the pro editor.
     */
    private fun openFromTheTemplateEditor(): Pair<Editor, ActivityController<ProVideoEditActivity>> {
        // The video editor is initialised before the link is followed.
        VideoEditorInit.init()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val link = Uri.parse("vfly://fly.ai.com?r=web/unsupport&action=material/edit&bi_id=mv1012")
        // The VIEW intent goes to the launcher activity's component, and AppHost follows it to the
        // screen it ends on; get() returns that activity.
        val edit = AppHost(app).follow(Intent(Intent.ACTION_VIEW, link).setComponent(launcher.component), 30, 3000).get()
        assertTrue(edit is MaterialEditActivity)
        val host = (edit as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MaterialLocalVideoEditFragment>().single()
        // The submit tap is what brings up the template editor, which launchPro needs resumed.
        edit.findViewById<View>(R.id.submitLayout).performClick()
        waitFor("the template editor") {
            (host.videoEditFragment as? VideoEditFragment)?.childFragmentManager?.fragments?.any { it is Editor && it.isResumed } == true
        }
        // Looked up again once resumed; single() fails if the child manager holds more than one
        // template editor.
        val templateEditor = (host.videoEditFragment as VideoEditFragment).childFragmentManager.fragments.filterIsInstance<Editor>().single()
        return templateEditor to launchPro(templateEditor)
    }

    private fun launchPro(templateEditor: Editor): ActivityController<ProVideoEditActivity> {
        // launchProEdit only asks for the activity; Robolectric records the intent instead of
        // starting it.
        templateEditor.launchProEdit()
        val started = shadowOf(templateEditor.requireActivity()).nextStartedActivityForResult
        // The recorded intent must target ProVideoEditActivity, and the same intent is used to
        // build it.
        assertEquals(ProVideoEditActivity::class.java.name, started.intent.component!!.className)
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(ProVideoEditActivity::class.java, started.intent).setup()
    }

    @Test
    fun fromTheTemplateEditorItListsTheEffectsAppliesOneAndItsExportOpensTheResult() {
        // Only the pro editor is needed here; the template editor in first is dropped.
        val pro = openFromTheTemplateEditor().second.get()

        val cates = pro.editor.panel.childFragmentManager.findFragmentById(R.id.effect_fragment) as ProEffectMainFragment
        val categories = adapterOf<EffectCategory>(cates.requireView(), R.id.effectCateRv)
        waitFor("the categories") { categories.data.isNotEmpty() }
        // The categories come from the server in this order.
        assertEquals(listOf("Stickers", "Frames", "Texts"), categories.data.map { it.name })
        val stickers = openCategory(pro, "Stickers")
        assertEquals(listOf("Star", "Heart", "Photo Card"), stickers.data.map { it.name })

        // A tap downloads the effect's package; it is unpacked into the template's folder and drawn
        // on a track of its own.
        tap(stickers, 0)
        // The timeline and the panel update separately, so the wait needs both before the test
        // goes on.
        waitFor("the star on the timeline") { effectTracks(pro) == listOf("pro_101_1") && panelEffects(pro) == listOf("Star") }
        // ViewModelProvider on the activity gives its activity-scoped instance, the one that holds
        // the template's input folder and the export status.
        val viewModel = ViewModelProvider(pro)[ProVideoEditViewModel::class.java]
        val effect = pro.tracks.single { it.name == "pro_101_1" }.effects.single()
        // The effect's package is expected unpacked under the template's input folder, at
        // pro/101_1/effect0.ofeffect.
        assertEquals(File(viewModel.inputResourcePath, "pro/101_1/effect0.ofeffect").path, effect.params["effectPath"])
        assertEquals(listOf(0.5f, 0.4f, 1.0f, 0.0f), effect.params["outerTransform"])

        // Make: the renderer stand-in's exporter writes the video and the result screen opens.
        pro.findViewById<View>(R.id.makeBtn).performClick()
        waitFor("the result screen") {
            // generateSequence takes every activity started since the last check until none is
            // left, so the result screen is found even if others were started before it; taken
            // intents are gone for later checks.
            generateSequence { shadowOf(pro).nextStartedActivity }.any { it.component?.className == ProEditResultActivity::class.java.name }
        }
        // The export status is read only after the result screen has opened.
        assertEquals(ProVideoEditViewModel.ExportStatus.EXPORT_SUCCESS, viewModel.exportVideoStatus)
    }

    @Test
    fun aFrameTakesThePlaceOfTheFrameBeforeAndNoneTakesItOff() {
        val pro = openFromTheTemplateEditor().second.get()
        val frames = openCategory(pro, "Frames")
        // A one-at-a-time category starts with its "none" cell.
        assertEquals(listOf(-1, 201, 202), frames.data.map { it.id })
        // Position 1 is the Film frame, id 201.
        tap(frames, 1)
        waitFor("the film frame") { effectTracks(pro) == listOf("pro_201_1") && panelEffects(pro) == listOf("Film") }
        // Only pro_202_2 may remain: the Film track has to be taken off when the Polaroid frame is
        // put on.
        tap(frames, 2)
        waitFor("the polaroid frame alone") { effectTracks(pro) == listOf("pro_202_2") && panelEffects(pro) == listOf("Polaroid") }
        // Position 0 is the none cell, id -1, which takes the current frame off both the timeline
        // and the panel.
        tap(frames, 0)
        waitFor("no frame") { effectTracks(pro).isEmpty() && panelEffects(pro).isEmpty() }
    }

    @Test
    fun closingKeepsTheEffectsForTheNextOpening() {
        // The template editor is kept, so the pro editor can be launched from it a second time.
        val (templateEditor, opened) = openFromTheTemplateEditor()
        val pro = opened.get()
        // Captured while the activity lives, as its view model is gone after destroy.
        val dir = File(ViewModelProvider(pro)[ProVideoEditViewModel::class.java].inputResourcePath)
        tap(openCategory(pro, "Stickers"), 1)
        waitFor("the heart") { effectTracks(pro) == listOf("pro_102_1") && panelEffects(pro) == listOf("Heart") }
        // Back must finish with RESULT_OK and have written customeffects.conf in the template
        // folder by then; only the heart's trackId is looked for in its text.
        pro.findViewById<View>(R.id.backBtn).performClick()
        assertTrue(pro.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(pro).resultCode)
        assertTrue(File(dir, "customeffects.conf").readText().contains("\"trackId\":\"pro_102_1\""))

        // The first pro editor is torn down completely, so whatever the second one shows comes
        // from the template's timeline and the saved file.
        opened.pause().stop().destroy()

        // The effects stay on the template's timeline and come back to the panel from the saved list.
        val again = launchPro(templateEditor).get()
        waitFor("the heart again") { panelEffects(again) == listOf("Heart") }
        assertEquals(listOf("pro_102_1"), effectTracks(again))
    }
}
