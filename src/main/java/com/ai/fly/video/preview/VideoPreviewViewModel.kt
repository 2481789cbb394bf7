/*
 * Drives a vertical video preview pager. It pages moment lists from one of several sources chosen
 * by mFromSource and merges each page into a shared cache that drops repeats. It publishes the
 * cache's normal moments through LiveData. loadByFromSource picks a fetch method, and each fetch
 * sets loadState to loading and rewrites the page through filterList inside the request's map
 * step. The result callback then updates nextId, momentList and loadState. momentCache,
 * seenMomentIds and seenAdUrls are shared by paging, detail loading and removal, which synchronize
 * on momentCache. The instance registers with EventBus on creation and unregisters in onCleared.
 */
package com.ai.fly.video.preview

import android.app.Application
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.wup.VF.CompositeMomReq
import com.ai.fly.base.wup.VF.MomentWrap
import com.bi.basesdk.basic.SingleLiveEvent
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.login.LoginService
import com.ai.fly.utils.AppConfig2
import com.ai.fly.video.MomentListMerger
import com.ai.fly.video.R
import com.ai.fly.video.VideoService
import com.ai.fly.video.VideoServiceImpl
import com.ai.fly.video.preview.guide.GuideAnimation
import com.bi.basesdk.http.exception.ServerException
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.log.GourdLog
import com.dralavo.log.Logger
import com.dralavo.templatemaker.MaterialComponentService
import event.MomentRemoveEvent
import event.SelectedMomentEvent
import io.reactivex.Observable
import java.net.ConnectException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import model.LoadState
import model.VideoListResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import response.NotificationResponse
import retrofit2.HttpException
import tv.athena.core.axis.Axis

class VideoPreviewViewModel(private val context: Application) : BaseAndroidViewModel(context) {

    /**
     * 页面本身的error
     */
    val errorFlag = MutableLiveData<Boolean>()
    /**
     * Single-shot states from loadMomentDetail: LOADING while a request runs, then SUCCESS or an
     * error carrying a message.
     */
    val detailEvent = SingleLiveEvent<UiState>()
    /**
     * isLoading treats state 0 as in progress, and each success carries whether the list end was
     * reached, which is nextId < 0.
     */
    val loadState = MutableLiveData<LoadState>()
    /**
     * A value whose state is 3 makes removeMoment return early, so a second delete cannot start
     * while one is outstanding.
     */
    val removeEvent = SingleLiveEvent<UiState>()
    val selectedMoment = MutableLiveData<MomentWrap>()
    /**
     * The cast fails when the ViewModel is built if the registered VideoService is not a
     * VideoServiceImpl.
     */
    private val videoService = Axis.getService(VideoService::class.java) as VideoServiceImpl
    private val loginService = Axis.getService(LoginService::class.java)
    /**
     * After paging, this holds the normal moments of the whole cache, not just the new page. After
     * initMomentList it also holds operation ads with iType 2.
     */
    val momentList = MutableLiveData<List<MomentWrap>>()
    val selectedIndex = MutableLiveData<Int>()
    /**
     * Holds every accepted item, ads included, in display order, and is the lock object for the
     * two seen sets.
     */
    private var momentCache: MutableList<MomentWrap> = ArrayList()
    /** 已见过的帖子ID */
    private val seenMomentIds: MutableSet<Long> = HashSet()
    /** 已见过的广告（跳转链接或平台广告的hashCode） */
    private val seenAdUrls: MutableSet<String> = HashSet()
    /**
     * Paging cursor, overwritten from every successful response; a negative value means no more
     * pages. It starts at -1, so a caller must set a non-negative value before the first
     * loadByFromSource, or that call reports success(true) without fetching.
     */
    var nextId = -1L
    /**
     * When greater than 0, filterList moves the moment with this id to the front of the list it
     * returns.
     */
    var focusMomentId = 0L
    /**
     * Cleared at the start of the detail result callback, so both success and failure allow
     * another request.
     */
    private var detailLoading = false
    private var playerHelper: LoadingDialogHolder? = null
    lateinit var mFromSource: String
    lateinit var mEnterFrom: String
    var sourceId = 0L
    var guide: GuideAnimation? = null
        private set
    /**
     * Counts consecutive pages that added nothing to the cache. At 3, isExhausted returns true
     * even if nextId is still non-negative.
     */
    private var emptyLoadCount = 0

    init {
        EventBus.getDefault().register(this)
    }

    /** 初始化引导动画 */
    fun initGuide(activity: FragmentActivity?, pager: ViewPager2?, operateGuideStatistics: String?) {
        guide = GuideAnimation(activity, pager, operateGuideStatistics)
    }

    /** 没有更多数据，或连续多次未拉到新数据 */
    fun isExhausted(): Boolean = nextId < 0 || emptyLoadCount >= 3

    /** 是否正在加载（用于防重复请求） */
    fun isLoading(): Boolean {
        // Before any load has been published there is no state, which counts as not loading.
        val s = loadState.value ?: return false
        return s.state == 0
    }

    /** 文本是否包含配置的关键字 */
    fun containsKeyword(textContent: String?): Boolean {
        // The keyword is checked only when canPostMoment holds. The match is case-sensitive
        // because ignoreCase is false.
        if (!canPostMoment()) return false
        if (TextUtils.isEmpty(textContent)) return false
        val keyword = AppConfig2.getKeyword()
        return textContent!!.contains(keyword, false)
    }

    fun canPostMoment(): Boolean {
        // Returns true only when the AB info has postMoment == 1 and the user is not logged in. A
        // missing LoginService also yields true, because null != true.
        val abi = Axis.getService(ABTestService::class.java)?.getCurAbInfo()
        if (abi != null && abi.postMoment == 1) {
            val lis = Axis.getService(LoginService::class.java)
            return lis?.isLogin() != true
        }
        return false
    }

    /** 根据 mFromSource 加载下一页 */
    fun loadByFromSource() {
        // Publishing success(true) lets the UI show the end of the list instead of a spinner.
        if (isExhausted()) {
            loadState.setValue(LoadState.success(true))
            return
        }
        // 正在加载则不发起拉取
        if (isLoading()) {
            return
        }
        // Any other source value starts no request and leaves loadState unchanged.
        when (mFromSource) {
            "source_from_category" -> getVideoListByCate(nextId, sourceId.toInt())
            "source_from_me" -> getMomentList(sourceId, 1, nextId)
            "source_from_popular" -> getMomentList(sourceId, 2, nextId)
            "source_from_favor" -> getFavorMomentList(sourceId, nextId)
            "source_from_customized_effect" -> getMomentList(sourceId, 3, nextId)
            "source_from_custom_tmp" -> getCustomTmpMomentList(sourceId, nextId)
        }
    }

    /**
     * In loadByFromSource, reqType is 1 for "me", 2 for popular and 3 for customized effect, with
     * sourceId passed as lId.
     */
    fun getMomentList(lId: Long, reqType: Int, lNextId: Long) {
        loadState.setValue(LoadState.loading())
        Logger.debug("VideoPreviewViewModel", "获取热门视频成功${nextId},类型:${reqType},uid:$lId")
        // vMomWrap is replaced with filterList's result, which holds the normal moments of the
        // whole merged cache. A non-ArrayList result falls back to an empty list.
        newCall(
            videoService.getMomentList(lId, reqType, lNextId, true).map { momentListRspRepoResult ->
                momentListRspRepoResult.data?.let { rsp ->
                    rsp.vMomWrap = filterList(rsp.vMomWrap) as? ArrayList<MomentWrap> ?: arrayListOf()
                }
                momentListRspRepoResult
            }
        ) {
            val rsp = it.data?.data
            rsp?.let {
                nextId = rsp.lNextId
                Logger.debug("VideoPreviewViewModel", "获取热门视频成功${nextId},更多数据个数:${rsp.vMomWrap.size}")
                momentList.setValue(rsp.vMomWrap)
                loadState.setValue(LoadState.success(nextId < 0))
            } ?: run {
                // The error comes from the call or from the wrapped response. Network-type
                // exceptions get the shared network tip, and others are passed through as-is.
                val error = it.error ?: it.data?.error
                Logger.info("VideoPreviewViewModel", "获取热门视频失败", error)
                if (isNetworkError(error)) {
                    loadState.setValue(LoadState.fail(context.resources.getString(R.string.net_error_tip)))
                } else {
                    loadState.setValue(LoadState.error(error))
                }
            }
        }
    }

    /**
     * loadByFromSource passes the paging cursor as lId and the category id as reqType.
     */
    fun getVideoListByCate(
        lId: Long,
        reqType: Int
    ) {
        loadState.setValue(LoadState.loading())
        Logger.info("VideoPreviewViewModel", "获取动态分类（视频合集）列表成功${nextId},categoryId:$reqType")

        newCall(
            videoService.getVideoListByCategory(lId, reqType, false).map { getVideoListRspResult ->
                val data = getVideoListRspResult.data?.run {
                    // Rebuilds the result with items replaced by filterList's output and keeps the
                    // other fields.
                    VideoListResult(id, nextId, title, description, filterList(items))
                }
                // Wraps the result back into a NotificationResponse, so the callback reads
                // it.data?.data as the other fetches do.
                NotificationResponse(getVideoListRspResult.from, data, getVideoListRspResult.error)
            }
        ) {
            val rsp = it.data?.data
            rsp?.let {
                nextId = rsp.nextId
                Logger.info("VideoPreviewViewModel", "获取动态分类（视频合集）列表${nextId},更多数据个数:${rsp.items?.size}")
                momentList.setValue(rsp.items)
                loadState.setValue(LoadState.success(nextId < 0))
            } ?: run {
                val error = it.error ?: it.data?.error
                Logger.info("VideoPreviewViewModel", "获取动态分类（视频合集）列表", error)
                if (isNetworkError(error)) {
                    loadState.setValue(LoadState.fail(context.resources.getString(R.string.net_error_tip)))
                } else {
                    loadState.setValue(LoadState.error(error))
                }
            }
        }
    }

    /**
     * A second call while a request is in flight only reposts LOADING.
     */
    fun loadMomentDetail(tid: Long) {
        if (detailLoading) {
            detailEvent.postValue(UiState.LOADING)
            return
        }
        detailLoading = true
        detailEvent.postValue(UiState.LOADING)
        newCall(videoService.getMomentDetail(tid)) {
            detailLoading = false
            val result = it.data
            if (result != null) {
                // Only a non-negative code counts as success. A negative code sets errorFlag
                // instead, and detailEvent then gets no final state in that branch.
                if (result.code >= 0) {
                    // The fetched moment is put at the front of the cache, and momentList is
                    // republished through addMomentToCache.
                    result.data?.tMomWrap?.let { momentWrap ->
                        addMomentToCache(momentWrap)
                    }
                    detailEvent.postValue(UiState.SUCCESS)
                } else {
                    errorFlag.setValue(true)
                    GourdLog.tag("VideoPreviewViewModel").error(it.error, "getMomentDetail ${result.code}")
                }
            } else {
                // With no response at all, the message is the network tip for network-type errors
                // and the generic load failure otherwise.
                val msg = if (isNetworkError(it.error)) context.resources.getString(R.string.net_error_tip) else context.getString(R.string.app_load_failed)
                GourdLog.tag("VideoPreviewViewModel").error(it.error, "getMomentDetail $msg")
                detailEvent.postValue(UiState.error(msg))
            }
        }
    }

    /**
     * Same flow as getMomentList, against the favorites endpoint, with uid as the owner.
     */
    fun getFavorMomentList(uid: Long, lNextId: Long) {
        loadState.setValue(LoadState.loading())
        Logger.debug("VideoPreviewViewModel", "获点赞视频成功${nextId},uid:$uid")

        newCall(
            videoService.getFavorMomentList(
                uid,
                lNextId,
                true
            ).map { favorMomentListResult ->
                favorMomentListResult.data?.let { rsp ->
                    rsp.vMomWrap = filterList(rsp.vMomWrap) as? ArrayList<MomentWrap> ?: arrayListOf()
                }
                favorMomentListResult
            }
        ) {
            val rsp = it.data?.data
            rsp?.let {
                nextId = rsp.lNextId
                Logger.info("VideoPreviewViewModel", "获点赞视频成功${nextId},更多数据个数:${rsp.vMomWrap.size}")
                momentList.setValue(rsp.vMomWrap)
                loadState.setValue(LoadState.success(nextId < 0))
            } ?: run {
                val error = it.error ?: it.data?.error
                Logger.info("VideoPreviewViewModel", "获点赞视频失败", error)
                if (isNetworkError(error)) {
                    loadState.setValue(LoadState.fail(context.resources.getString(R.string.net_error_tip)))
                } else {
                    loadState.setValue(LoadState.error(error))
                }
            }
        }
    }

    fun getCustomTmpMomentList(
        lId: Long,
        lNextId: Long,
    ) {
        loadState.setValue(LoadState.loading())
        // The request carries the source id, the paging cursor and the current user's id.
        val req = CompositeMomReq()
        req.lId = lId
        req.lNextId = lNextId
        req.tId = Axis.getService(LoginService::class.java)?.userId
        newCall(
            Axis.getService(MaterialComponentService::class.java)?.getCompositeMom(req)?.map { favorMomentListResult ->
                favorMomentListResult.data?.let { rsp ->
                    rsp.vMomWrap = filterList(rsp.vMomWrap) as? ArrayList<MomentWrap> ?: arrayListOf()
                }
                favorMomentListResult
            }
        ) {
            val rsp = it.data?.data
            // Only it.error decides the failure text here, and the early return leaves nextId and
            // momentList unchanged.
            rsp ?: run {
                if (isNetworkError(it.error)) {
                    loadState.setValue(LoadState.fail(context.resources.getString(R.string.net_error_tip)))
                } else {
                    loadState.setValue(LoadState.error(it.error))
                }
                return@newCall
            }
            nextId = rsp.lNextId
            momentList.setValue(rsp.vMomWrap)
            loadState.setValue(LoadState.success(nextId < 0))
        }
    }

    /** 用传入的列表初始化缓存（去重），并选中指定的帖子 */
    fun initMomentList(list: List<MomentWrap>, selectedMomId: Long) {
        // The seen sets are not cleared first, so items already seen in an earlier page are
        // dropped here too. The cache is then replaced by only the accepted items.
        synchronized(momentCache) {
            val newList = ArrayList<MomentWrap>()
            for (wrap in list) {
                // Normal moments are keyed by lMomId, operation ads by sJumpUrl and platform ads
                // by their hashCode string. Any other wrap type is dropped.
                when (wrap.iWrapType) {
                    0 -> {
                        if (!seenMomentIds.contains(wrap.lMomId)) {
                            seenMomentIds.add(wrap.lMomId)
                            newList.add(wrap)
                        }
                    }
                    1 -> {
                        val tOperAd = wrap.tOperAd
                        if (tOperAd != null && !seenAdUrls.contains(tOperAd.sJumpUrl)) {
                            seenAdUrls.add(tOperAd.sJumpUrl)
                            newList.add(wrap)
                        }
                    }
                    2 -> {
                        val tPlatAd = wrap.tPlatAd
                        if (tPlatAd != null && !seenAdUrls.contains(tPlatAd.hashCode().toString())) {
                            seenAdUrls.add(tPlatAd.hashCode().toString())
                            newList.add(wrap)
                        }
                    }
                }
            }
            momentCache = newList
            // The shown list keeps operation ads with iType 2, while paging results keep only
            // normal moments.
            val showList = newList.filter { isOperAd(it) }
            momentList.setValue(showList)
            // If the selected id is missing, indexOfFirst gives -1, and setSelectedIndex clamps it
            // to 0.
            setSelectedIndex(showList.indexOfFirst { it.lMomId == selectedMomId })
        }
    }

    /**
     * Forwards the event's moment only when it is non-null and its iType is 0 or more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(selectedMomentEvent: SelectedMomentEvent) {
        (selectedMomentEvent.moment?.iType ?: -1).takeIf { it >= 0 }?.let {
            selectedMoment.setValue(selectedMomentEvent.moment)
        }
    }

    /** 删除作品 */
    fun removeMoment(momentWrap: MomentWrap) {
        if (removeEvent.value?.state == 3) return
        removeEvent.setValue(UiState.REQUESTING)
        newCall(videoService.removeMoment(momentWrap.lMomId)) {
            val result = it.data
            // Only code 0 counts as success. The failure toast uses the server's sMsg when
            // present, or a default delete-failure text.
            if (result == null || result.code != 0) {
                val toastMsg = result?.data?.sMsg ?: context.getString(R.string.delete_failure)
                GourdLog.tag("VideoPreviewViewModel").error(it.error, "removeMoment$toastMsg")
                removeEvent.setValue(UiState.error(toastMsg))
            } else {
                removeEvent.setValue(UiState.SUCCESS)
                // The local cache is updated only after the server confirms the delete.
                removeSelMoment(momentWrap)
            }
        }
    }

    fun removeSelMoment(momentWrap: MomentWrap) {
        // removeMomentFromCache throws when the moment is not cached, and momentList is set only
        // when the call yields data.
        newCall(Observable.just(momentWrap).map { removeMomentFromCache(it) }) {
            it?.data?.let { list ->
                momentList.setValue(list)
            }
        }
    }

    /**
     *  - 1. 去重
     *  - 2. 选中元素设置到0号位置
     */
    fun filterList(newPage: List<MomentWrap>): List<MomentWrap> {
        synchronized(momentCache) {
            val origCacheSize = momentCache.size
            // The returned merge becomes the new cache, and its size change tells whether the page
            // contributed anything.
            momentCache = MomentListMerger.filterDuplicates(false, newPage, momentCache, seenMomentIds, seenAdUrls) as MutableList<MomentWrap>
            // Example: with 30 cached items, a page of 10 that are all duplicates leaves the size
            // at 30, so emptyLoadCount goes up by one.
            if (newPage.isNotEmpty() && origCacheSize != momentCache.size) {
                // 本次请求返回了非空分页，且去重后 cache 增加：重置计数
                emptyLoadCount = 0
            } else {
                // 空分页，或去重后 cache 无增加
                emptyLoadCount++
            }
            // 根据当前缓存重建已见过的ID
            seenMomentIds.clear()
            // The sets are rebuilt from the merged cache, so ids of items the merge discarded are
            // forgotten.
            seenAdUrls.clear()
            for (wrap in momentCache) {
                when (wrap.iWrapType) {
                    0 -> seenMomentIds.add(wrap.lMomId)
                    1 -> wrap.tOperAd?.let { seenAdUrls.add(it.sJumpUrl) }
                    2 -> wrap.tPlatAd?.let { seenAdUrls.add("${it.hashCode()}") }
                }
            }
            val normalList = filterNormalMoments(momentCache)
            // Moving the focused moment to index 0 makes it the first page shown.
            if (focusMomentId > 0) {
                for (wrap in normalList) {
                    if (wrap.lMomId == focusMomentId) {
                        // The loop breaks right after changing the list, so iteration never
                        // continues over the changed list.
                        normalList.remove(wrap)
                        normalList.add(0, wrap)
                        break
                    }
                }
            }
            return normalList
        }
    }

    /**
     * Returns the live cache list, not a copy, and it is read without the lock.
     */
    fun getMomentCache(): List<MomentWrap> {
        return momentCache
    }

    fun setSelectedIndex(index: Int) {
        // Negative indexes are clamped to 0, so the pager always gets a valid start position for a
        // non-empty list.
        selectedIndex.setValue(if (index < 0) 0 else index)
    }

    fun getCurrentMoments(): List<MomentWrap> {
        // Returns an empty list when nothing has been published yet.
        return momentList.value ?: return arrayListOf()
    }

    /**
     * Runs the insert through newCall and publishes the resulting normal-moment list when it
     * arrives.
     */
    fun addMomentToCache(momentWrap: MomentWrap) {
        newCall(
            Observable.create<List<MomentWrap>> { emitter ->
                emitter.onNext(insertMomentToCache(momentWrap))
                emitter.onComplete()
            }
        ) {
            it?.data?.let { list ->
                momentList.setValue(list)
            }
        }
    }

    /** 插入到缓存首位，返回普通视频列表 */
    fun insertMomentToCache(momentWrap: MomentWrap): List<MomentWrap> {
        // Inserts at index 0 without checking whether the id is already present, then records the
        // id.
        synchronized(momentCache) {
            momentCache.add(0, momentWrap)
            seenMomentIds.add(momentWrap.lMomId)
            return filterNormalMoments(momentCache)
        }
    }

    @Throws(Exception::class)
    fun removeMomentFromCache(momentWrap: MomentWrap): List<MomentWrap> {
        synchronized(momentCache) {
            // Removal relies on MomentWrap equality, so the instance passed in must match an item
            // in the cache.
            if (!momentCache.remove(momentWrap)) {
                throw Exception("remove error no find moment")
            }
            seenMomentIds.remove(momentWrap.lMomId)
            return filterNormalMoments(momentCache)
        }
    }

    /** 过滤出普通视频，广告剔除 */
    fun filterNormalMoments(list: List<MomentWrap>): MutableList<MomentWrap> {
        // toMutableList returns a fresh list, so filterList can reorder it without touching
        // momentCache.
        return list.filter { it.iWrapType == 0 }.toMutableList()
    }

    /** 普通视频，或 iType 为 2 的运营广告 */
    fun isOperAd(it: MomentWrap): Boolean {
        // Returns true for normal moments as well as for operation ads with iType 2.
        if (it.iWrapType == 0) {
            return true
        }
        return it.iWrapType == 1 && it.tOperAd?.iType == 2
    }

    /** 是否网络类异常（用于决定文案是否为网络错误提示） */
    fun isNetworkError(throwable: Throwable?): Boolean = (throwable is HttpException)
            || (throwable is ServerException)
            || (throwable is ConnectException)
            || (throwable is SSLHandshakeException)
            || (throwable is UnknownHostException)

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
        // Hides any loading dialog still held when the ViewModel is cleared.
        playerHelper?.hideLoading()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(momentRemoveEvent: MomentRemoveEvent) {
        // Only moments not flagged isMyMoment trigger removeMoment, which sends a server delete
        // and then updates the cache.
        if (!momentRemoveEvent.isMyMoment) {
            momentRemoveEvent.moment?.let {
                removeMoment(it)
            }
        }
    }

}
