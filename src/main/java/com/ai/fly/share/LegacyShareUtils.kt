package com.ai.fly.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.ai.fly.base.R
import com.ai.fly.utils.ShareUriUtils
import com.dralavo.commonutil.util.PackageUtil
import java.io.File

/**
 * The media shares of [ShareUtils] from Android 10 on (scoped storage): the file goes to the target
 * app as a content URI of the app's FileProvider, with read permission granted to it.
 */
object LegacyShareUtils {

    private const val WHATSAPP = "com.whatsapp"
    private const val MESSENGER = "com.facebook.orca"
    private const val INSTAGRAM = "com.instagram.android"

    /** The request code of WhatsApp shares, which start for a result. */
    private const val REQUEST_WHATSAPP = 2020

    @JvmStatic
    fun shareImageToWhatsApp(context: Context?, path: String?, text: String?): Boolean =
        startForResult(context, mediaIntent(context, WHATSAPP, Intent.ACTION_SEND, "image/*", path, text))

    @JvmStatic
    fun shareVideoWithTextToWhatsApp(context: Context?, path: String?, text: String?): Boolean =
        startForResult(context, mediaIntent(context, WHATSAPP, Intent.ACTION_SEND, path?.let { ShareUtils.getMimeType(it) }, path, text))

    @JvmStatic
    fun shareImageToInstagram(context: Context?, path: String?): Boolean =
        start(context, mediaIntent(context, INSTAGRAM, Intent.ACTION_SEND, "image/*", path, null))

    @JvmStatic
    fun shareVideoToInstagram(context: Context?, path: String?): Boolean =
        start(context, mediaIntent(context, INSTAGRAM, Intent.ACTION_SEND, path?.let { ShareUtils.getMimeType(it) }, path, null))

    @JvmStatic
    fun shareVideoToMessenger(context: Context?, path: String?): Boolean =
        start(context, mediaIntent(context, MESSENGER, Intent.ACTION_SEND, "video/mp4", path, null))

    /** As [shareVideoToMessenger]; when Messenger does not take it, the system's share sheet opens. */
    @JvmStatic
    fun shareVideoToMessengerWithFallback(context: Context?, path: String?): Boolean {
        val intent = mediaIntent(context, MESSENGER, Intent.ACTION_SEND, "video/mp4", path, null) ?: return false
        if (start(context, intent)) return true
        intent.setPackage(null)
        return start(context, Intent.createChooser(intent, context!!.getString(R.string.str_share_to)))
    }

    /** The intent that sends the file at [path] to [pkg], or null without context or file. */
    private fun mediaIntent(context: Context?, pkg: String, action: String, type: String?, path: String?, text: String?): Intent? {
        if (context == null || TextUtils.isEmpty(path)) return null
        val intent = Intent(action)
        intent.setPackage(pkg)
        intent.type = type
        intent.putExtra(Intent.EXTRA_STREAM, ShareUriUtils.getShareUriWithOption(context, File(path!!), true))
        if (pkg == WHATSAPP) intent.putExtra("skip_preview", true)
        if (!TextUtils.isEmpty(text)) intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    private fun start(context: Context?, intent: Intent?): Boolean {
        if (context == null || intent == null) return false
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    /** Starts [intent] for a result from the context's activity; false when it has none alive. */
    private fun startForResult(context: Context?, intent: Intent?): Boolean {
        val activity = PackageUtil.getActivity(context)
        if (intent == null || activity == null || activity.isDestroyed) return false
        return try {
            activity.startActivityForResult(intent, REQUEST_WHATSAPP)
            true
        } catch (e: Exception) {
            false
        }
    }
}
