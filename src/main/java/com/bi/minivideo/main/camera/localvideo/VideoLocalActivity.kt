package com.bi.minivideo.main.camera.localvideo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.bi.minivideo.camera.LocalMediaInfo
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.bean.ResizeMediaInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipViewModel
import com.bi.minivideo.main.camera.localvideo.resize.GetResizeInfoTask
import com.bi.minivideo.main.camera.localvideo.resize.ResizeTask
import com.bi.minivideo.main.camera.localvideo.ui.CustomTabView
import com.yy.bimodule.resourceselector.resource.ResourceSelector
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import com.yy.mobile.util.log.MLog
import tv.athena.util.toast.ToastHelper
import java.io.File

/**
 * The album picker: the device's photos (PhotoLocalFragment) and, when asked, the online gallery
 * (LocalOnlineFragment) as tabs, with the picked items in the strip below (VideoSelectFragment).
 * Next (confirmSelection) resizes the picked items (ResizeTask) and returns them as LocalResources
 * under ResourceSelector.SELECT_RESULT, in the order they were picked. A single pick returns as
 * soon as one item is picked.
 */
class VideoLocalActivity : AppCompatActivity() {

    private val model by lazy { ViewModelProviders.of(this).get(MultiClipViewModel::class.java) }

    private var multiSelect = false
    private var minCount = 1
    private var maxCount = 1
    private var resizing = false

    private lateinit var photosTab: CustomTabView
    private lateinit var onlineTab: CustomTabView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_local)
        multiSelect = intent.getBooleanExtra(EXTRA_MULTI_SELECT, false)
        maxCount = if (multiSelect) intent.getIntExtra(EXTRA_MAX_COUNT, 1) else 1
        minCount = intent.getIntExtra(EXTRA_MIN_COUNT, 1).coerceIn(1, maxCount)
        findViewById<android.view.View>(R.id.local_back).setOnClickListener { finish() }
        photosTab = findViewById(R.id.local_tab_photos)
        onlineTab = findViewById(R.id.local_tab_online)
        photosTab.setTitleText(getString(R.string.local_tab_photos))
        onlineTab.setTitleText(getString(R.string.local_tab_online))
        photosTab.setOnClickListener { showTab(TAG_PHOTOS) }
        onlineTab.setOnClickListener { showTab(TAG_ONLINE) }
        if (!intent.getBooleanExtra(EXTRA_ONLINE, false)) {
            onlineTab.visibility = android.view.View.GONE
        }
        if (savedInstanceState == null) {
            intent.getStringArrayListExtra(EXTRA_SELECTED)?.forEach { addPicked(it) }
            supportFragmentManager.beginTransaction().add(R.id.local_bottom, VideoSelectFragment()).commit()
            if (hasPhotoPermission()) {
                showTab(TAG_PHOTOS)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(photoPermission()), REQUEST_PERMISSION)
            }
        }
        model.orderedLiveData.observe(this) {
            if (!multiSelect && it.size == 1) {
                confirmSelection()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without the permission the page shows that there are no photos.
        if (requestCode == REQUEST_PERMISSION) {
            showTab(TAG_PHOTOS)
        }
    }

    private fun photoPermission() =
        if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE

    private fun hasPhotoPermission() =
        ContextCompat.checkSelfPermission(this, photoPermission()) == PackageManager.PERMISSION_GRANTED

    /** Shows the tab's page, made the first time it shows, and hides the other. */
    private fun showTab(tag: String) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        for (other in listOf(TAG_PHOTOS, TAG_ONLINE)) {
            val page = fm.findFragmentByTag(other)
            if (other == tag) {
                if (page == null) {
                    val created: Fragment = if (tag == TAG_PHOTOS) PhotoLocalFragment.newInstance() else LocalOnlineFragment()
                    transaction.add(R.id.local_content, created, tag)
                } else {
                    transaction.show(page)
                }
            } else if (page != null) {
                transaction.hide(page)
            }
        }
        transaction.commitAllowingStateLoss()
        for ((view, viewTag) in listOf(photosTab to TAG_PHOTOS, onlineTab to TAG_ONLINE)) {
            view.setTitleTextBold(Typeface.DEFAULT, viewTag == tag)
            view.setTitleTextColor(ContextCompat.getColor(this, if (viewTag == tag) R.color.local_picker_accent else R.color.local_picker_text))
        }
    }

    /** Adds the picture at path to the picked items, unless it is picked already. */
    fun addPicked(path: String) {
        if (model.imageLiveData.value!!.any { it.path == path }) return
        val media = LocalMediaInfo().apply {
            this.path = path
            thumb = path
            uri = android.net.Uri.fromFile(File(path))
        }
        model.addImage(LocalInfo(path, LocalInfo.TYPE_PHOTO, localMediaInfo = media))
    }

    /**
     * Returns the picked items, resized, when their number is in the range asked for; a number out
     * of it is told and nothing returns. A failed resize is told and the picks stay.
     */
    fun confirmSelection() {
        if (resizing) return
        val picked = ArrayList(model.orderedLiveData.value ?: arrayListOf())
        if (picked.size < minCount || picked.size > maxCount) {
            // An empty strip was told already by the strip itself.
            if (picked.isNotEmpty()) {
                ToastHelper.show(getString(R.string.local_select_range_d, minCount, maxCount))
            }
            return
        }
        resizing = true
        GetResizeInfoTask.startGetResizeInfoTask(picked, QUALITY, object : GetResizeInfoTask.GetResizeInfoListener {
            override fun onResult(list: ArrayList<ResizeMediaInfo>) {
                ResizeTask().startResize(list, object : ResizeTask.ResizeTaskListener {
                    override fun onProgress(current: Int, total: Int) {}

                    override fun onError(code: Int?, message: String?) {
                        MLog.error(TAG, "resize failed: %s %s", code, message)
                        if (resizing) {
                            resizing = false
                            ToastHelper.show(R.string.local_resize_failed)
                        }
                    }

                    override fun onFinish(list: ArrayList<ResizeMediaInfo>) {
                        if (resizing) {
                            finishWithResult(list)
                        }
                    }
                })
            }
        })
    }

    private fun finishWithResult(list: List<ResizeMediaInfo>) {
        val result = ArrayList<LocalResource>()
        for (info in list) {
            val path = info.resizePath ?: info.originalPath
            result.add(LocalResource().apply {
                this.path = path
                type = info.mediaType
                fileLength = File(path).length()
            })
        }
        setResult(Activity.RESULT_OK, Intent().putExtra(ResourceSelector.SELECT_RESULT, result))
        finish()
    }

    companion object {
        private const val TAG = "VideoLocalActivity"
        private const val TAG_PHOTOS = "photos"
        private const val TAG_ONLINE = "online"
        private const val REQUEST_PERMISSION = 1
        /** Pictures come back with their short side at most 1080 (see ResizeExecutor). */
        private const val QUALITY = 3L

        const val EXTRA_MULTI_SELECT = "multi_select"
        const val EXTRA_MIN_COUNT = "min_count"
        const val EXTRA_MAX_COUNT = "max_count"
        const val EXTRA_SELECTED = "selected"
        const val EXTRA_ONLINE = "online_gallery"

        /**
         * Opens the picker for fragment's result requestCode: one picture, or between minCount and
         * maxCount when multiSelect; selected are picked at the start; online adds the online
         * gallery's tab.
         */
        @JvmStatic
        fun start(fragment: Fragment, requestCode: Int, multiSelect: Boolean, minCount: Int, maxCount: Int,
                  selected: ArrayList<String>?, online: Boolean) {
            val intent = Intent(fragment.requireContext(), VideoLocalActivity::class.java)
                .putExtra(EXTRA_MULTI_SELECT, multiSelect)
                .putExtra(EXTRA_MIN_COUNT, minCount)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putStringArrayListExtra(EXTRA_SELECTED, selected ?: arrayListOf<String>())
                .putExtra(EXTRA_ONLINE, online)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
