/*
 * Tests the video editor's camera input and the EffectRecordActivity it opens, under Robolectric.
 * cameraComponent builds a host FragmentActivity with a headless fragment and has ComponentFactory
 * make the component for a two-step InputBean. openRecordScreen taps the component's choose_tv
 * view and builds the record activity from the intent started for a result. The tests check the
 * record screen's controls and a take given up, the copying of returned takes into the template
 * directory through onActivityResult, and a refused permission that closes the screen. The main
 * looper is idled after each step, because the UI work runs as posted tasks.
 */
package com.yy.bi.videoeditor.record

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.biz.material.edit.localvideoedit.report.VideoEditorInit
import com.ai.fly.start.createProviders
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.BaseInputComponent
import com.ai.material.videoeditor3.ui.component.ChainedComponentHandler
import com.ai.material.videoeditor3.ui.component.ComponentListener
import com.ai.material.videoeditor3.ui.component.RetryListener
import com.mv.maker.R
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.component.InputOpenCameraComponent
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.record.ui.EffectRecordButton
import com.yy.bi.videoeditor.util.VePermissionUtils
import factory.ComponentFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** A template's camera input opens the record screen. */
@RunWith(RobolectricTestRunner::class)
class EffectRecordTest {

    /**
     * Providers and VideoEditorInit are set up before any component is created.
     */
    private val app = RuntimeEnvironment.getApplication().also { createProviders(it); VideoEditorInit.init() }
    /**
     * The four permissions are granted or denied together in each test.
     */
    private val permissions = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Ignores every event; the copy test delegates to it and overrides only onSuccess and onError.
     */
    private val listener = object : ComponentListener {
        override fun onStart() {}
        override fun onSuccess(component: BaseInputComponent<*>, chainedHandler: ChainedComponentHandler<*>, modificationCollector: ModificationCollector) {}
        override fun onError(component: BaseInputComponent<*>, error: VideoEditException, retryListener: RetryListener?) {}
        override fun isCanceled() = false
        override fun onCancel() {}
        override fun onProgress(progress: Int) {}
    }

    /**
     * Set by cameraComponent, which has to run before openRecordScreen reads the activities
     * started from host.
     */
    private lateinit var host: FragmentActivity

    /** The editor's component of a two-step camera input (a 3 s video, then a photo). */
    private fun cameraComponent(listener: ComponentListener): InputOpenCameraComponent {
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        // commitNow attaches the fragment before the factory is given it.
        host.supportFragmentManager.beginTransaction().add(fragment, "inputs").commitNow()
        val bean = InputBean().apply {
            id = "camera"
            type = "open_camera"
            title = "Shoot"
            tips = "Shoot both first"
            // Two steps: a 3000 ms video with the camera switch allowed, then a photo. Each
            // outputPath is relative to the template directory, so take1.jpg ends up at
            // template/camera/take1.jpg.
            multiCameraInfo = listOf(
                InputBean.CameraInfo().apply { outputPath = "camera/take0.mp4"; recordDuration = 3000f; switchCamera = true },
                InputBean.CameraInfo().apply { outputPath = "camera/take1.jpg" }
            )
        }
        val dir = File(app.cacheDir, "template").apply { mkdirs() }
        val components = ComponentFactory(fragment, host)
            .createComponents(listOf(bean), FrameLayout(host), dir.path, listener, null, VideoInputBean(), 0)
        // One bean gives exactly one component, or single fails.
        return components.single() as InputOpenCameraComponent
    }

    /** A tap on the camera input's component opens the record screen. */
    private fun openRecordScreen(): EffectRecordActivity {
        val component = cameraComponent(listener)
        // A new component answers false to handleInput(false).
        assertFalse(component.handleInput(false))
        component.getRootView().findViewById<View>(R.id.choose_tv).performClick()
        // The record screen is started for a result, which is returned to the component's
        // onActivityResult.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(EffectRecordActivity::class.java.name, started.intent.component?.className)
        val record = Robolectric.buildActivity(EffectRecordActivity::class.java, started.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return record
    }

    @Test
    fun theRecordScreenShowsItsCaptureButtonAndStepsAndATakeCanBeGivenUp() {
        shadowOf(app).grantPermissions(*permissions)
        val record = openRecordScreen()
        val button = record.findViewById<EffectRecordButton>(R.id.effect_record_button)
        assertTrue(button.isShown)
        // The strip of the two steps and the camera switch the first step allows.
        val steps = record.findViewById<RecyclerView>(R.id.effect_record_recyclerview)
        assertEquals(View.VISIBLE, steps.visibility)
        // One entry in the strip for each of the two CameraInfo steps.
        assertEquals(2, steps.adapter?.itemCount)
        // Shown because the first step sets switchCamera.
        assertEquals(View.VISIBLE, record.findViewById<View>(R.id.effect_record_switch_camera).visibility)

        // A tap records: the take starts (the give-up text shows); a tap while it runs gives it up.
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, record.findViewById<TextView>(R.id.effect_record_cancel_text).visibility)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.INVISIBLE, record.findViewById<TextView>(R.id.effect_record_cancel_text).visibility)
        // The take's video, registered when it started, is taken back.
        assertEquals(emptyList<String>(), ViewModelProvider(record)[EffectRecordModel::class.java].videoList.value)
    }

    @Test
    fun theTakesAreCopiedToTheTemplateAndACopyThatFailsStopsTheInput() {
        val events = mutableListOf<String>()
        val component = cameraComponent(object : ComponentListener by listener {
            override fun onSuccess(component: BaseInputComponent<*>, chainedHandler: ChainedComponentHandler<*>, modificationCollector: ModificationCollector) {
                events.add("success")
            }
            override fun onError(component: BaseInputComponent<*>, error: VideoEditException, retryListener: RetryListener?) {
                events.add("error")
            }
        })
        val take = File(app.cacheDir, "take.mp4").apply { writeText("video") }
        val photo = File(app.cacheDir, "photo.jpg").apply { writeText("photo") }
        // Returns the takes as the record screen would: the component's own serialNo as the
        // request code, RESULT_OK, and an EffectRecordData of the file paths under "recode_data".
        fun recorded(vararg takes: File) = component.onActivityResult(component.serialNo, Activity.RESULT_OK,
            Intent().putExtra("recode_data", EffectRecordData().apply { videoList = ArrayList(takes.map { it.path }) }))

        // The video goes to camera/take0.mp4 and the photo to camera/take1.jpg, in list order.
        recorded(take, photo)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("success"), events)
        assertEquals("photo", File(app.cacheDir, "template/camera/take1.jpg").readText())

        // The photo's file is gone: the input fails, and does not also go on after the video's copy.
        recorded(take, File(app.cacheDir, "gone.jpg"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("success", "error"), events)
    }

    @Test
    fun refusedPermissionsShowTheDeniedDialogAndCloseTheRecordScreen() {
        shadowOf(app).grantPermissions(*permissions)
        // The first open, with the permissions granted, only supplies an intent to open the record
        // screen again.
        val intent = openRecordScreen().intent
        // The permissions are taken back; the record screen asks again through the editor's prompt and the user refuses.
        shadowOf(app).denyPermissions(*permissions)
        val record = Robolectric.buildActivity(EffectRecordActivity::class.java, intent).setup().get()
        // With the permissions denied, the record screen starts the editor's permission activity.
        val prompt = shadowOf(app).nextStartedActivity
        assertEquals(VePermissionUtils.PermissionActivity::class.java.name, prompt.component?.className)
        val asking = Robolectric.buildActivity(VePermissionUtils.PermissionActivity::class.java, prompt).setup().get()
        // Each permission asks for a rationale, so the refusal below is answered with the denied
        // dialog.
        permissions.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        // Every permission comes back as denied.
        asking.onRequestPermissionsResult(1, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(app.getString(R.string.video_editor_permission_denied), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(record.isFinishing)
        // The record screen is finishing, and its recording fragment has not been added.
        assertTrue(record.supportFragmentManager.fragments.none { it is EffectRecordFragment })
    }
}
