// Stand-in for the ResourceSelector of the YY media picker module (com.yy.bimodule.resourceselector),
// which no registry serves: it asks the system's picker for one image and hands back the picked
// file as a LocalResource. Started from a fragment, the result goes to the fragment. Its crop screen
// (ResourceImageCropActivity) crops nothing: the result is the whole image.
package com.yy.bimodule.resourceselector.resource

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.yy.bimodule.resourceselector.resource.filter.FileTypeDisplayFilter
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import java.io.File

class ResourceSelector private constructor(private val activity: Activity, private val fragment: Fragment? = null) {

    private var selectMode = 1
    private var requestCode = 0
    private var cropPath: String? = null
    private val filters = ArrayList<FileTypeDisplayFilter>()

    /** 1 picks one item. */
    fun setSelectMode(mode: Int) = apply { selectMode = mode }

    /** The system picker offers no camera, whatever is asked. */
    fun setShowCamera(show: Boolean) = apply { }

    fun setRequestCode(code: Int) = apply { requestCode = code }

    /** The system picker shows images, whatever type is asked. */
    fun setType(type: Int) = apply { }

    /** The system picker lays out its own grid. */
    fun setSpanCount(count: Int) = apply { }

    fun setMaxCount(count: Int) = apply { selectMode = if (count > 1) 2 else 1 }

    /** The system picker marks nothing as picked beforehand. */
    fun setSelectedPath(path: String?) = apply { }

    /** The system picker shows its own preview. */
    fun setShowPreview(show: Boolean) = apply { }

    /** Leaves the filter's file type out of the picker (by MIME type). */
    fun addDisplayFilter(filter: FileTypeDisplayFilter) = apply { filters.add(filter) }

    fun setCropPath(path: String) = apply { cropPath = path }

    fun start() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectMode != 1)
        if (filters.isNotEmpty()) {
            val hidden = filters.map { "image/" + it.extension }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, IMAGE_TYPES.filter { it !in hidden }.toTypedArray())
        }
        startForResult(intent)
    }

    /** Opens the crop screen on the crop path; its result is the image, uncropped. */
    fun startCrop() {
        startForResult(Intent(activity, ResourceImageCropActivity::class.java)
            .putExtra(ResourceImageCropActivity.EXTRA_PATH, cropPath))
    }

    private fun startForResult(intent: Intent) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode) else activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        private val IMAGE_TYPES = listOf("image/jpeg", "image/png", "image/webp", "image/gif", "image/bmp", "image/heif")

        @JvmStatic
        fun with(activity: Activity) = ResourceSelector(activity)

        @JvmStatic
        fun fromActivity(activity: Activity) = ResourceSelector(activity)

        @JvmStatic
        fun fromFragment(fragment: Fragment) = ResourceSelector(fragment.requireActivity(), fragment)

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
