// Stand-in for the ResourceSelector of the YY media picker module (com.yy.bimodule.resourceselector),
// which no registry serves: it asks the system's picker for images (or videos, by type) and hands
// back the picked files as LocalResources. The module's own screen (its tabs, preselection, crop,
// count limits and file filters) is not rebuilt: those settings are kept but the system picker
// cannot apply them, but for a display filter, which leaves its image type out by MIME type. Its crop
// screen (ResourceImageCropActivity) crops nothing: the result is the whole image.
package com.yy.bimodule.resourceselector.resource

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.fragment.app.Fragment
import com.yy.bimodule.resourceselector.resource.filter.DurationSelectableFilter
import com.yy.bimodule.resourceselector.resource.filter.FileTypeDisplayFilter
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import java.io.File

class ResourceSelector private constructor(private val activity: Activity, private val fragment: Fragment?) {

    private var selectMode = 1
    private var requestCode = 0
    private var type = TYPE_IMAGE
    private var multiSelect = false
    private var minCount = 1
    private var maxCount = 1
    private var tabPosition = 0
    private var templateNeedSingle = false
    private var selectedResources: List<LocalResource> = emptyList()
    private var selectableFilter: FileTypeSelectableFilter? = null
    private var cropOptions: List<CropOption>? = null
    private var cropPath: String? = null
    private val filters = ArrayList<FileTypeDisplayFilter>()

    /** 1 picks one item. */
    fun setSelectMode(mode: Int) = apply { selectMode = mode }

    /** What is picked: TYPE_IMAGE, TYPE_VIDEO or both (TYPE_IMAGE or TYPE_VIDEO). */
    fun setType(type: Int) = apply { this.type = type }

    /** The system picker offers no camera, whatever is asked. */
    fun setShowCamera(show: Boolean) = apply { }

    fun setRequestCode(code: Int) = apply { requestCode = code }

    fun setMultiSelect(multi: Boolean) = apply { multiSelect = multi }

    fun setMinCount(count: Int) = apply { minCount = count }

    fun setMaxCount(count: Int) = apply { maxCount = count }

    /** The tab the module's screen opens on. */
    fun setTabPosition(position: Int) = apply { tabPosition = position }

    /** The template takes one item only. */
    fun setTemplateNeedSingle(single: Boolean) = apply { templateNeedSingle = single }

    /** The items shown as picked at the start. */
    fun setSelectedResources(resources: List<LocalResource>) = apply { selectedResources = resources }

    /** Which files may be picked; null lets every file through. */
    fun setSelectableFilter(filter: FileTypeSelectableFilter?) = apply { selectableFilter = filter }

    /** Which files may be picked, by type and by length. */
    fun setSelectableFilter(filter: FileTypeSelectableFilter?, duration: DurationSelectableFilter?) =
        apply { selectableFilter = filter }

    /** The title of the module's screen. */
    fun setTitle(title: String?) = apply { }

    /** How each picked picture is cropped, in order. */
    fun setCropOptions(options: List<CropOption>?) = apply { cropOptions = options }

    /** The system picker lays out its own grid. */
    fun setSpanCount(count: Int) = apply { }

    /** The system picker marks nothing as picked beforehand. */
    fun setSelectedPath(path: String?) = apply { }

    /** The system picker shows its own preview. */
    fun setShowPreview(show: Boolean) = apply { }

    /** Leaves the filter's file type out of the picker (by MIME type). */
    fun addDisplayFilter(filter: FileTypeDisplayFilter) = apply { filters.add(filter) }

    fun setCropPath(path: String) = apply { cropPath = path }

    /** The picker's own settings for a template's slots: kept, the system picker cannot apply them. */
    fun setAdjustInputType(adjust: Boolean) = apply { }

    fun setMediaType(mediaType: Int) = apply { }

    fun setInputTypes(inputTypes: IntArray) = apply { }

    fun setDurationRange(minMs: Int, maxMs: Int) = apply { }

    fun start() {
        val mime = when (type) {
            TYPE_VIDEO -> "video/*"
            TYPE_IMAGE -> "image/*"
            else -> "*/*"
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType(mime)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectMode != 1 || multiSelect)
        if (type == TYPE_IMAGE or TYPE_VIDEO) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        } else if (type == TYPE_IMAGE && filters.isNotEmpty()) {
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
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2

        /** The key of the picked resources (an ArrayList of LocalResource) in a result intent. */
        const val SELECT_RESULT = "select_result"

        private val IMAGE_TYPES = listOf("image/jpeg", "image/png", "image/webp", "image/gif", "image/bmp", "image/heif")

        @JvmStatic
        fun with(activity: Activity) = ResourceSelector(activity, null)

        @JvmStatic
        fun fromActivity(activity: Activity) = ResourceSelector(activity, null)

        /** The result comes back to fragment's onActivityResult. */
        @JvmStatic
        fun fromFragment(fragment: Fragment) = ResourceSelector(fragment.requireActivity(), fragment)

        /**
         * The picked items of a picker result: the resources under SELECT_RESULT (as the module's
         * screens and the app's own pickers return them), else the files of the result's URIs,
         * copied into the app's cache when they are content URIs; null when nothing was picked.
         */
        @JvmStatic
        fun parseResult(resultCode: Int, data: Intent?): ArrayList<LocalResource>? {
            if (resultCode != Activity.RESULT_OK || data == null) return null
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            val selected = data.getSerializableExtra(SELECT_RESULT) as? ArrayList<LocalResource>
            if (!selected.isNullOrEmpty()) return selected
            val uris = ArrayList<Uri>()
            data.data?.let { uris.add(it) }
            val clips = data.clipData
            for (i in 0 until (clips?.itemCount ?: 0)) {
                clips!!.getItemAt(i).uri?.let { if (it !in uris) uris.add(it) }
            }
            val result = ArrayList<LocalResource>()
            uris.forEach { uri -> localResource(uri)?.let { result.add(it) } }
            return if (result.isEmpty()) null else result
        }

        private fun localResource(uri: Uri): LocalResource? {
            val context = com.dralavo.commonutil.system.RuntimeContext.getApplicationContext()
            val mime = if (uri.scheme == "content") context.contentResolver.getType(uri) else null
            val path = localPath(uri) ?: return null
            return LocalResource().apply {
                this.path = path
                mimeType = mime
                type = if (mime?.startsWith("video/") == true) TYPE_VIDEO else TYPE_IMAGE
                fileLength = File(path).length()
            }
        }

        private fun localPath(uri: Uri): String? {
            if (uri.scheme == null || uri.scheme == "file") return uri.path
            val context = com.dralavo.commonutil.system.RuntimeContext.getApplicationContext()
            return try {
                // The copy keeps the provider's name of the file, so its type (.mp4) shows; the URI ends in an id.
                val name = runCatching {
                    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                        ?.use { if (it.moveToFirst()) it.getString(0) else null }
                }.getOrNull() ?: uri.lastPathSegment ?: "image"
                val file = File(context.cacheDir, "picked_" + System.currentTimeMillis() + "_" + name.substringAfterLast('/'))
                context.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } ?: return null
                file.absolutePath
            } catch (e: Exception) {
                null
            }
        }
    }
}
