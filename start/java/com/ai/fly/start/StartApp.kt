package com.ai.fly.start

import android.app.Activity
import android.app.Application
import android.app.Dialog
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
    // Crashlytics hands an uncaught exception on to the default handler, which Android always has and the JVM
    // here has not: this one prints it as the JVM does. (A previous test's late tasks end here too.)
    if (Thread.getDefaultUncaughtExceptionHandler() == null) {
        Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.print("Exception in thread \"${t.name}\" "); e.printStackTrace() }
    }
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
    }
}

/** Runs the main looper until done holds, for at least 30 s (a loaded CI machine downloads slowly). */
fun waitFor(what: String, done: () -> Boolean) {
    repeat(1200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    throw AssertionError("timed out waiting for $what")
}

/**
 * Plays Android's part for the app: starts an intent's activity, then each activity the app starts,
 * until the screen stands (no new activity or dialog for quietMillis). A dialog that stands is printed
 * and, when agree is set, its positive button is tapped once as a user who agrees would (the privacy terms
 * of the first start). An intent that leaves the app is printed and not followed.
 */
class AppHost(private val app: Application, private val agree: Boolean = true) {

    fun follow(intent: Intent, seconds: Long, quietMillis: Long): ActivityController<Activity> {
        var current = launch(intent)
        val main = shadowOf(Looper.getMainLooper())
        var quietSince = System.currentTimeMillis()
        val end = quietSince + seconds * 1000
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
            } else if (agree && agree()) {
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince > quietMillis) {
                break
            }
        }
        return current
    }

    private val answered = HashSet<Dialog>()

    /** Taps the positive button of the dialog on top, once, if one stands; false when none does. */
    private fun agree(): Boolean {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && answered.add(it) } ?: return false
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

    companion object {
        /** The visible texts under view, in layout order. */
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}

/**
 * Runs the app as Android would, with Robolectric as the host: the manifest's Application and
 * providers, then the launcher intent (or, with -Dstart.link, a VIEW intent of that link), followed by
 * AppHost until the screen stands. Prints the activity that shows and its visible texts, and saves the
 * screen as a PNG (-Dstart.png, default target/start.png). Run by ./start; not a test.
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
        val seconds = System.getProperty("start.seconds")?.toLongOrNull() ?: 40L
        val activity = AppHost(app).follow(intent, seconds, 8000).get()
        val root = activity.window.decorView
        println("Activity: ${activity.javaClass.name}")
        AppHost.texts(root).forEach { println("  text: $it") }
        val png = File(System.getProperty("start.png") ?: "target/start.png")
        png.absoluteFile.parentFile.mkdirs()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${png.absolutePath}")
    }
}
