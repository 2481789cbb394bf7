// Stand-in for the ResourceSelector of the YY media picker module (com.yy.bimodule.resourceselector),
// which no registry serves: it asks the system's picker for one image and hands back the picked
// file as a LocalResource.
package com.yy.bimodule.resourceselector.resource

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import java.io.File

class ResourceSelector private constructor(private val activity: Activity) {

    private var selectMode = 1
    private var requestCode = 0

    /** 1 picks one item. */
    fun setSelectMode(mode: Int) = apply { selectMode = mode }

    /** The system picker offers no camera, whatever is asked. */
    fun setShowCamera(show: Boolean) = apply { }

    fun setRequestCode(code: Int) = apply { requestCode = code }

    fun start() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectMode != 1)
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ResourceSelector(activity)

        /**
         * The picked images of a picker result, copied into the app's cache when they are content
         * URIs; null when nothing was picked.
         */
        @JvmStatic
        fun parseResult(resultCode: Int, data: Intent?): ArrayList<LocalResource>? {
            if (resultCode != Activity.RESULT_OK || data == null) return null
            val uris = ArrayList<Uri>()
            data.data?.let { uris.add(it) }
            val clips = data.clipData
            for (i in 0 until (clips?.itemCount ?: 0)) {
                clips!!.getItemAt(i).uri?.let { if (it !in uris) uris.add(it) }
            }
            val result = ArrayList<LocalResource>()
            uris.forEach { uri -> localPath(uri)?.let { result.add(LocalResource().apply { path = it }) } }
            return if (result.isEmpty()) null else result
        }

        private fun localPath(uri: Uri): String? {
            if (uri.scheme == null || uri.scheme == "file") return uri.path
            val context = com.dralavo.commonutil.system.RuntimeContext.getApplicationContext()
            val file = File(context.cacheDir, "picked_" + System.currentTimeMillis() + "_" + (uri.lastPathSegment ?: "image").substringAfterLast('/'))
            return try {
                context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
                file.absolutePath
            } catch (e: Exception) {
                null
            }
        }
    }
}
