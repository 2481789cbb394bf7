package com.ai.fly.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/**
 * URIs of local files to hand to other apps: a content URI of the app's FileProvider
 * ("<package>.fileprovider", see AndroidManifest.xml) where file URIs are not allowed (Android 7+).
 */
object ShareUriUtils {

    @JvmStatic
    fun getShareUri(context: Context, file: File): Uri = getShareUriWithOption(context, file, false)

    /** [alwaysContentUri] gives a content URI on every version, not only from Android 7 on. */
    @JvmStatic
    fun getShareUriWithOption(context: Context, file: File, alwaysContentUri: Boolean): Uri {
        return if (alwaysContentUri || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }
}
