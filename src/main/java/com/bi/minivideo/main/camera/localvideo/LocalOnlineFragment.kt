/*
 * Builds its container in code and adds the gallery into it only when no fragment is there yet.
 * Each click on a gallery item then goes one of two ways: a path that is already a file is handed
 * straight to the activity, and an online image is downloaded first. Every download is held in one
 * CompositeDisposable, which onDestroy clears, so a download still running when the fragment goes
 * away never reaches the activity.
 */
package com.bi.minivideo.main.camera.localvideo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.bi.minivideo.main.R
import com.dralavo.onlinegallery.OnlineGalleryFragment
import com.dralavo.storage.downloader.Downloader
import com.yy.bimodule.resourceselector.resource.FragmentCallback
import com.yy.bimodule.resourceselector.resource.ResourceConfig
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import event.DownloadedEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import tv.athena.util.toast.ToastHelper
import java.io.File
import java.net.URLConnection

/**
 * The online gallery's tab of the album picker: the parent of OnlineGalleryFragment, which reports
 * the picked image to it. An image not downloaded yet is downloaded to its path first (and
 * DownloadedEvent posted), then added to the picked items of VideoLocalActivity.
 */
class LocalOnlineFragment : Fragment(), FragmentCallback {

    /**
     * Collects every download subscription so that onDestroy can cancel them all at once.
     */
    private val downloads = CompositeDisposable()

    /**
     * The container's id must be the same one the gallery is added to and looked up by in
     * onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.local_online_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a configuration change, the fragment manager restores the gallery by itself.
        // Adding it again here would stack a second copy on top.
        if (childFragmentManager.findFragmentById(R.id.local_online_container) == null) {
            val gallery = OnlineGalleryFragment().apply {
                arguments = Bundle().apply {
                    // The gallery reads its grid from the ResourceConfig stored under the key
                    // config; here it is three columns.
                    putSerializable("config", ResourceConfig().apply { spanCount = SPAN_COUNT })
                }
            }
            childFragmentManager.beginTransaction().add(R.id.local_online_container, gallery).commit()
        }
    }

    override fun onItemSelectorClick(resource: LocalResource, index: Int, tag: String) {
        val picked = resource.path
        // A path that already exists as a file on disk is picked at once, with no download.
        if (picked != null && File(picked).isFile) {
            (activity as? VideoLocalActivity)?.addPicked(picked)
            return
        }
        // An item that is neither a local file nor an online image with a target path does
        // nothing.
        val image = resource.onLineImage ?: return
        val path = image.path ?: return
        // Downloader emits updates, and only the first one marked complete is used. The result is
        // handled on the main thread because it posts the event and touches the activity.
        downloads.add(Downloader.download(image.url, path)
            .filter { it.isComplete }
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val file = File(path)
                // The content type is guessed from the file name's extension and may be null. The
                // length is read after the download, so it is the size on disk.
                EventBus.getDefault().post(DownloadedEvent(image.id, image.url, path, URLConnection.guessContentTypeFromName(file.name), file.length()))
                (activity as? VideoLocalActivity)?.addPicked(path)
            }, {
                // When a download fails, a toast is shown and nothing is added to the picks.
                ToastHelper.show(R.string.local_online_download_failed)
            }))
    }

    override fun onDestroy() {
        downloads.dispose()
        super.onDestroy()
    }

    companion object {
        private const val SPAN_COUNT = 3
    }
}
