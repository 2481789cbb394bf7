package com.ai.fly.start

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Creates the content providers that the manifest declares, as Android does when the process starts
 * (Robolectric creates one only when its authority is first asked for): the Facebook SDK's and
 * androidx.startup's initializers.
 */
@Suppress("UNCHECKED_CAST")
fun createProviders(app: Application) {
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
    }
}

/**
 * Runs the app as Android would, with Robolectric as the host: the manifest's Application, then the
 * launcher intent (or, with -Dstart.link, a VIEW intent of that link), following each activity the app
 * starts, until the screen stands. A dialog that stands is printed, and its positive button is tapped
 * as a user who agrees would (the privacy terms of the first start). Prints the activity that shows and
 * its visible texts, and saves the screen as a PNG (-Dstart.png, default target/start.png). Run by
 * ./start; not a test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        createProviders(app)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val link = System.getProperty("start.link")?.takeIf { it.isNotBlank() }
        val intent = if (link == null) launcher else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(launcher.component)
        var current = launch(intent)
        val main = shadowOf(Looper.getMainLooper())
        var quietSince = System.currentTimeMillis()
        val end = quietSince + (System.getProperty("start.seconds")?.toLongOrNull() ?: 40L) * 1000
        while (System.currentTimeMillis() < end) {
            main.idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            val next = shadowOf(app).nextStartedActivity
            if (next != null && next.resolveActivity(app.packageManager)?.packageName != app.packageName) {
                println("Leaves the app: $next")
            } else if (next != null) {
                next.component = next.resolveActivity(app.packageManager)
                current.get().takeIf { it.isFinishing }?.let { current.pause().stop().destroy() }
                current = launch(next)
                quietSince = System.currentTimeMillis()
            } else if (current.get().isFinishing) {
                current.pause().stop().destroy()
            } else if (agree()) {
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince > 8000) {
                break
            }
        }
        val activity = current.get()
        val root = activity.window.decorView
        println("Activity: ${activity.javaClass.name}")
        texts(root).forEach { println("  text: $it") }
        val png = File(System.getProperty("start.png") ?: "target/start.png")
        png.absoluteFile.parentFile.mkdirs()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${png.absolutePath}")
    }

    /** Taps the positive button of the dialog on top, if one stands; false when none does. */
    private fun agree(): Boolean {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return false
        val root = dialog.window!!.decorView
        val button = positive(root) ?: return false
        println("Dialog: ${texts(root).joinToString(" | ")}")
        println("Tap: ${(button as? TextView)?.text ?: button}")
        button.performClick()
        return true
    }

    private fun positive(view: View): View? = when {
        view.id == android.R.id.button1 || view.id > 0 && view.isClickable &&
            view.resources.getResourceEntryName(view.id).startsWith("positive") -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { positive(view.getChildAt(it)) }
        else -> null
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): ActivityController<Activity> {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        println("Start: ${cls.name} ${intent.data ?: ""}")
        return Robolectric.buildActivity(cls, intent).setup()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
