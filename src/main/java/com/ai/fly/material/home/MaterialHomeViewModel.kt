/*
 * Backs the material home screen: it requests banners, categories and paged material lists through
 * the home service and publishes the results to LiveData fields. Page 1 is read from cache first,
 * and every cache result then starts a network request for the same page, so materialList can
 * receive two posts for one page. EventBus events start the top-four and single-material ad loads;
 * the bus registration happens in init and is removed in onCleared. Each ad load is guarded by its
 * own loading flag, which its result callback resets. Network failures of the list are sent to
 * statistics with the page number and page size.
 */
package com.ai.fly.material.home

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.login.LoginService
import com.ai.fly.material.edit.MaterialEditService
import com.ai.fly.material.home.bean.GetBannerCateRsp
import com.ai.fly.material.home.bean.GetMaterialListRsp
import com.ai.fly.material.home.bean.MaterialBanner
import com.ai.fly.material.home.bean.MaterialCategory
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.repository.DataFrom
import com.dralavo.arch.repository.FetchPolicy
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.arch.viewmodel.BaseViewModel
import com.dralavo.commonutil.util.DensityUtil
import com.dralavo.log.Logger
import event.InsertTop4Event
import event.ShowAdsEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import response.NotificationResponse
import statistics.StatisticsManager
import tv.athena.core.axis.Axis

class MaterialHomeViewModel : BaseViewModel() {

    @JvmField
    val categories = MutableLiveData<List<MaterialCategory>>()
    @JvmField
    val banners = MutableLiveData<List<MaterialBanner>>()
    @JvmField
    val materialList = MutableLiveData<NotificationResponse<GetMaterialListRsp>>()
    @JvmField
    val top4Materials = MutableLiveData<List<MaterialItem>>()
    /**
     * Pairs the first material returned for an ad request with the media source that request was
     * made for.
     */
    @JvmField
    val materialToShow = MutableLiveData<Pair<MaterialItem, String>>()

    /**
     * Set when a top-four request starts and cleared in onTop4Loaded, so at most one such request
     * runs at a time; isLoadingAds does the same for loadMaterialById.
     */
    private var isLoadingTop4 = false
    private var isLoadingAds = false
    /**
     * Holds the media source of the latest InsertTop4Event, even when that event's load was
     * skipped because one was already running.
     */
    var mediaSource: String? = null
        private set


    fun getBannerWidth(activity: Activity): Int {
        // Takes the display width minus 24dp and scales it by 330/1540; with a 1080 px display and
        // 24dp converting to 72 px, (1080 - 72) * 330 / 1540 gives 216.
        return ((activity.windowManager.defaultDisplay.width - DensityUtil.dpToPx(24f)) * (330f / 1540)).toInt()
    }

    fun getUid(): Long {
        // Falls back to 0 when no login service is registered.
        return Axis.service<LoginService>()?.uid ?: 0L
    }

    /**
     * The cast requires the registered home service to be that implementation. Both services are
     * initialised before the init block below registers on the bus, so the event handlers can use
     * them.
     */
    val homeService: MaterialHomeServiceImpl = Axis.service<MaterialHomeService>() as MaterialHomeServiceImpl
    val editService: MaterialEditService = Axis.service<MaterialEditService>() as MaterialEditService

    val userIcon: String?
        get() = Axis.service<LoginService>()?.userProfile?.tBase?.sIcon

    fun onBannerCateLoaded(result: ApiResponse<NotificationResponse<GetBannerCateRsp>>) {
        result.data?.data?.data?.let {
            this.banners.postValue(it.banner)
            this.categories.postValue(it.category)
        }
    }

    fun onMaterialListLoaded(page: Int, result: ApiResponse<NotificationResponse<GetMaterialListRsp>>) {
        result.data?.run {
            // Stamps the requested page onto the response before posting, so observers know which
            // page it belongs to.
            data?.data?.page = page
            materialList.postValue(result.data)
        }
        // Runs whether or not the cache held data, so every cache read ends in a network refresh
        // of the same page.
        loadMaterialListFromNet(page)
    }

    fun onMaterialListLoadedReportError(page: Int, result: ApiResponse<NotificationResponse<GetMaterialListRsp>>) {
        result.data?.run {
            data?.data?.page = page
            materialList.postValue(result.data)
        }
        // Only errors from the network are reported. The 10 matches the page size used by both
        // list requests.
        result.data?.error?.let {
            if (result.data?.dataFrom == DataFrom.NET) {
                StatisticsManager.getInstance().report(
                    "MaterialListError",
                    "获取素材列表失败",
                    buildErrorParams(result.data?.error, page, 10)
                )
            }
        }
    }


    fun onMaterialByIdLoaded(mediaSource: String, result: ApiResponse<RestResponse<List<MaterialItem>>>) {
        // Cleared before the result is inspected, so a failed or empty response still lets the
        // next ShowAdsEvent start a new request.
        isLoadingAds = false
        result.data?.run {
            this.data?.let {
                // Only the first item of a non-empty list is shown.
                if (it.isNotEmpty()) {
                    materialToShow.postValue(Pair(it[0], mediaSource))
                } else {
                    Logger.log("NewUserArrangement", "result size is 0")
                }
            }
        } ?: run {
            Logger.log("NewUserArrangement", "error=${result.throwable?.message}")
            Logger.log("NewUserArrangement", "error=${result.data?.code}")
            Logger.log("NewUserArrangement", "error=${result.data?.msg}")
        }
    }


    fun onTop4Loaded(result: ApiResponse<RestResponse<List<MaterialItem>>>) {
        isLoadingTop4 = false
        result.data?.run {
            this.data?.let {
                if (it.size > 0) {
                    // Unlike onMaterialByIdLoaded, this posts the whole non-empty list.
                    top4Materials.postValue(it)
                } else {
                    Logger.log("NewUserArrangement", "result size is 0")
                }
            }
        } ?: run {
            Logger.log("NewUserArrangement", "error=${result.throwable?.message}")
            Logger.log("NewUserArrangement", "error=${result.data?.code}")
            Logger.log("NewUserArrangement", "error=${result.data?.msg}")
        }
    }

    // region Head

    fun loadMaterialListFromCache(page: Int) {
        newCall(homeService.getHomeMaterialList(page, 10, null, null, FetchPolicy.ONLY_CACHE)) { result ->
            onMaterialListLoaded(page, result)
        }
    }

    /**
     * Page 1 refreshes banners and categories and starts with the cache, which chains to the
     * network through onMaterialListLoaded. Later pages go straight to the network.
     */
    fun loadData(page: Int) {
        // load cate and banner
        if (page == 1) {
            newCall(homeService.getHomeBannerCate(true)) { result -> onBannerCateLoaded(result) }
        }

        if (page == 1) {
            loadMaterialListFromCache(page)
        } else {
            loadMaterialListFromNet(page)
        }
    }

    fun loadMaterialListFromNet(page: Int) {
        newCall(homeService.getHomeMaterialList(page, 10, null, null, FetchPolicy.ONLY_NET)) { result ->
            onMaterialListLoadedReportError(page, result)
        }
    }

    // end region

    override fun onCleared() {
        super.onCleared()
        // Pairs with the register call in init, so the bus stops delivering events to this view
        // model once it is cleared.
        EventBus.getDefault().unregister(this)
    }

    init {
        EventBus.getDefault().register(this)
    }

    // region Ad

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInsertTop4MaterialToListEvent(event: InsertTop4Event) {
        Logger.log("NewUserArrangement", "onInsertTop4MaterialToListEvent(${event.mediaSource})")
        loadTop4(event.mediaSource)
        // Assigned after the load starts; loadTop4 takes the event's value directly rather than
        // this field.
        mediaSource = event.mediaSource
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAdsMaterialByFloatWindow(event: ShowAdsEvent) {
        Logger.log("NewUserArrangement", "onShowAdsMaterialByFloatWindow(${event.materialId})")
        // A null material id makes loadMaterialById return without loading.
        loadMaterialById(event.materialId, event.mediaSource)
    }

    // end region

    // region Report
    fun buildErrorParams(e: Throwable?, pageNum: Int, num: Int): HashMap<String, String> {
        return wrapParam(e, pageNum, num)
    }


    private fun wrapParam(e: Throwable?, pageNum: Int, num: Int): HashMap<String, String> {
        val map = HashMap<String, String>()
        val localizedMessage = e?.localizedMessage
        map["error"] = e?.localizedMessage ?: ""
        map["pageNum"] = pageNum.toString()
        map["num"] = num.toString()
        // Messages over 50 characters also get a 50-character prefix. For example, an 80-character
        // message is stored whole under error and cut to 50 under error_substring.
        if ((localizedMessage?.length ?: 0) > 50) {
            map["error_substring"] = e?.localizedMessage?.substring(0, 50) ?: ""

        }
        return map
    }
    // end region

    fun loadMaterialById(id: String?, mediaSource: String) {
        id ?: return

        // Drops the request while an earlier one is still running.
        if (isLoadingAds) {
            return
        }
        isLoadingAds = true
        newCall(editService.getMaterialById(id)) { result ->
            onMaterialByIdLoaded(mediaSource, result)
        }
    }

    fun loadTop4(mediaSource: String) {
        if (isLoadingTop4) {
            Logger.log("NewUserArrangement", "isLoadingTop4 = true")
            return
        }
        isLoadingTop4 = true
        newCall(homeService.getTopAdMaterials(mediaSource)) { result ->
            onTop4Loaded(result)
        }
    }
}
