/*
 * Loads pages of one category's online images from OnlineGalleryInternal, marks each image's local
 * download state, and publishes the response in galleryLiveData for the fragment. Every loaded
 * image is kept in imageList, cleared on page 1, so DownloadedEvents from EventBus, handled on the
 * main thread, can mark matching images as downloaded. EventBus registration happens in init and
 * is undone in onCleared. pageNum and isReleased are written by the fragment and this class and
 * carry state across view recreation.
 */
package com.dralavo.onlinegallery

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dralavo.arch.repository.DataFrom
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.log.Logger
import com.dralavo.onlinegallery.bean.OnlineImage
import com.yy.bimodule.resourceselector.resource.ResourceSelectorService
import event.DownloadedEvent
import com.dralavo.onlinegallery.bean.OnlineImageListRsp as GalleryListResponse
import java.io.File
import java.net.URLConnection
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import response.NotificationResponse
import tv.athena.core.axis.Axis

class OnlineGalleryItemViewModel(application: Application?) : BaseAndroidViewModel(application) {

    private val galleryService = Axis.getService(OnlineGalleryInternal::class.java)

    val galleryLiveData = MutableLiveData<NotificationResponse<GalleryListResponse>>()

    val imageList = ArrayList<OnlineImage>()

    /**
     * True once the last loaded page reaches totalPageCount; before any response loading is
     * allowed.
     */
    val isLastPage: Boolean
        get() {
            val pageData = galleryLiveData.value?.data?.pageData ?: return false
            return pageData.page >= pageData.totalPageCount
        }

    var pageNum: Int = 1

    var isReleased = false

    fun loadGalleryList(type: String?, curPage: Int, pageSize: Int = 25) {
        Logger.i("OnlineGalleryItemFragment", "loadGalleryList type:${type}, curPage:${curPage}")
        // Later pages are skipped once the last response reached totalPageCount; page 1 always
        // goes through, so a reload stays possible.
        if (curPage > 1 && isLastPage) {
            return
        }

        // fillDownloadState runs on each response inside map, before the callback sees it.
        val newCall = galleryService?.getGalleryList(type, curPage, pageSize)
                ?.map {
                    fillDownloadState(it)
                    it
                }
        newCall(newCall) { apiResponse ->
            val response = apiResponse ?: return@newCall

            if (response.data != null) {
                // 服务器返回了消息
                response.data?.data?.pageData?.let {
                    // The page is overwritten with the requested curPage, so the fragment's page
                    // checks use the page that was asked for.
                    it.page = curPage
                    if (curPage == 1) imageList.clear()
                    if (!it.list.isNullOrEmpty())
                        imageList.addAll(it.list!!)
                }
                galleryLiveData.value = response.data
            } else {
                // 服务器没有返回消息
                val rsp = GalleryListResponse()
                // A missing body becomes a response with code -10008 from DataFrom.NET carrying
                // the error, which the fragment's failure branch handles.
                rsp.code = -10008
                galleryLiveData.value = NotificationResponse(DataFrom.NET, rsp, response.error)
            }
        }
    }

    fun release() {
        isReleased = true
    }

    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Each image's path comes from createPath(id, url); a regular file at that path counts as
     * downloaded and supplies its length and a MIME type guessed from the file name, otherwise
     * length is 0 and the type null.
     */
    private fun fillDownloadState(response: NotificationResponse<GalleryListResponse>) {
        response.data?.pageData?.list?.forEach {
            it.path = Axis.getService(ResourceSelectorService::class.java)
                ?.createPath(it.id, it.url!!)
            val file = File(it.path)
            it.hadDownload = file.isFile && file.exists()
            it.fileLength = if (it.hadDownload) file.length() else 0L
            it.mimeType = if (it.hadDownload) URLConnection.guessContentTypeFromName(file.name) else null
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(download: DownloadedEvent?) {
        download ?: return
        // Only images with the same id and url that are not yet downloaded take the event's path,
        // length and MIME type.
        imageList.filter { it.id == download.id && download.url == it.url && !it.hadDownload }.forEach {
            it.hadDownload = true
            it.path = download.path
            it.fileLength = download.fileLength
            it.mimeType = download.mimeType
        }
    }
}
