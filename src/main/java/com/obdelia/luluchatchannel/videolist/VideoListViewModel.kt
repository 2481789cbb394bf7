/*
 * Fetches either one video's details or a page of the video list, and publishes each result
 * through LiveData for observers. Both loads read version, agent and country from ChannelManager's
 * channel option and share one loading flag. Only one request runs at a time, and a call made
 * while another is pending is dropped. A failed or non-success detail request falls back to the
 * list page held in nextId, which each successful list response updates. Pending requests are
 * cancelled through the repository when the view model is cleared.
 */
package com.obdelia.luluchatchannel.videolist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import channel.ChannelManager
import com.obdelia.luluchatchannel.R
import com.obdelia.luluchatchannel.module.bean.ChResult
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoItem
import com.obdelia.luluchatchannel.module.bean.VideoListRsp
import com.obdelia.luluchatchannel.module.exception.ChException
import videofeed.ApiCallback
import videofeed.VideoRequestManager

class VideoListViewModel(context: Application) : AndroidViewModel(context) {

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance of this class rather than kept
         * per view model.
         */
        var refCount = 0
        var loadingIds: MutableSet<Long> = HashSet()

        fun init(application: Application) {
        }

        // Counts the view models in use; the shared id set is cleared once the last one is released.
        fun retain() {
            refCount++
        }

        /**
         * Must follow an earlier retain; the set is cleared only when the count lands exactly on
         * zero.
         */
        fun release() {
            refCount--
            if (refCount == 0) {
                loadingIds.clear()
            }
        }
    }

    val appContext = context
    val pageLiveData = MutableLiveData<VideoPage>()
    val videoLiveData = MutableLiveData<VideoBean>()
    val repository = VideoRequestManager()
    /**
     * List position to request next; starts at 0 and is replaced by the nextid of each successful
     * list response, or by 0 when that is missing.
     */
    var nextId = 0
    /**
     * Guards both loadVideoDetail and loadVideoPage; it is set before a request starts and cleared
     * in every callback branch.
     */
    var loading = false


    fun loadVideoDetail(id: Long) {
        if (loading) return
        loading = true
        // A missing channel option or field becomes an empty string, and the request is still
        // sent.
        val version = ChannelManager.getChannelOption()?.version ?: ""
        val agent = ChannelManager.getChannelOption()?.agent ?: ""
        val country = ChannelManager.getChannelOption()?.country ?: ""
        repository.fetchVideo(version, agent, id, country, object : ApiCallback<ChResult<VideoBean>> {
            override fun onError(e: ChException) {
                // Cleared before the fallback call, since loadVideoPage returns at once while the
                // flag is still set.
                loading = false
                // Fall back to loading the list from the current position
                loadVideoPage(nextId)
            }

            override fun onResponse(res: ChResult<VideoBean>) {
                // Any code other than 1 counts as failure and takes the same fallback as onError,
                // with the flag cleared first for the same reason.
                if (res.code != 1) {
                    loading = false
                    loadVideoPage(nextId)
                    return
                }
                // On success only the detail LiveData changes; no list load follows.
                videoLiveData.value = res.data
                loading = false
            }

        })
    }

    /**
     * Page 0 marks the result as fresh in every outcome; startId is passed through to the request
     * and defaults to 0.
     */
    fun loadVideoPage(page: Int, startId: Long = 0L) {
        if (loading) return
        loading = true
        val version = ChannelManager.getChannelOption()?.version ?: ""
        val agent = ChannelManager.getChannelOption()?.agent ?: ""
        val country = ChannelManager.getChannelOption()?.country ?: ""
        repository.fetchVideoList(
            version,
            agent, page, startId, country,
            object : ApiCallback<ChResult<VideoListRsp>> {
                override fun onError(e: ChException) {
                    // Network errors publish a failed page with the localized network error text;
                    // isEnd stays false.
                    pageLiveData.value = VideoPage(
                        false, null, false, page == 0,
                        appContext.resources.getString(R.string.ch_net_work_error)
                    )
                    loading = false
                }

                override fun onResponse(res: ChResult<VideoListRsp>) {
                    if (res.code == 1) {
                        val videos = res.data?.list?.map {
                            VideoItem.from(it)
                        }
                        // For example, nextid 20 stores 20 for the detail fallback. A negative
                        // nextid also marks the page as the end, while a missing one counts as 0,
                        // which is not the end.
                        nextId = res.data?.nextid ?: 0
                        pageLiveData.value =
                            VideoPage(true, videos, (res.data?.nextid ?: 0) < 0, page == 0)
                    } else {
                        // A server message is preferred over the generic load-failed string.
                        pageLiveData.value = VideoPage(
                            false, null, false, page == 0, res.msg ?: appContext.resources.getString(
                                R.string.ch_load_data_failed
                            )
                        )
                    }
                    loading = false
                }
            }
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels outstanding repository requests so their callbacks do not write to this cleared
        // view model.
        repository.cancelAll()
    }

    /**
     * Failed pages carry null data and an error message; isEnd comes from a negative nextid and
     * isFresh from page 0.
     */
    data class VideoPage(
        val success: Boolean,
        val data: List<VideoItem>? = null,
        val isEnd: Boolean,
        val isFresh: Boolean,
        val errorMsg: String? = null
    );
}
