/*
 * Backs one item of a video preview screen: it keeps the current moment and exposes LiveData for
 * like results, share/download/comment counts, video download progress, gallery saves, the
 * make-same config and template resource loading. Callbacks passed to newCall push results into
 * these LiveData fields. Template loading runs as a chain: requestTemplateConfig fetches the
 * config, loadFontsThenStart resolves font URLs, and startComponentDownload queues resource tasks
 * and reports through componentLoadStatus. The instance registers with EventBus when it is built
 * and unregisters in onCleared, so share, download and comment events from elsewhere update the
 * counts. setMoment must be called first, or the like, report and download calls act on no moment.
 */
package com.ai.fly.video.preview

import android.app.Application
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ai.fly.base.service.ReportService
import com.ai.fly.base.wup.VF.MomentWrap
import com.bi.basesdk.basic.SingleLiveEvent
import com.ai.fly.common.mvvm.UiState
import com.ai.fly.login.LoginService
import com.ai.fly.video.R
import com.ai.fly.video.VideoService
import com.ai.fly.video.VideoShareService
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.arch.viewmodel.BaseAndroidViewModel
import com.dralavo.arch.viewmodel.CancelableCall
import com.dralavo.arch.viewmodel.ApiResponse
import com.dralavo.log.GourdLog
import com.dralavo.log.Logger
import com.dralavo.templatemaker.TemplateService
import com.dralavo.templatemaker.bean.ComponentResLoadStatus
import com.ai.material.pro.bean.EffectItem
import com.dralavo.templatemaker.bean.GetConfBymakeIdRsp
import com.dralavo.templatemaker.bean.TmpBgVideo
import com.dralavo.templatemaker.download.ComponentDownloadService
import com.ai.material.pro.ui.panel.download.FontManger
import app.template.download.BackgroundVideoTask
import app.template.download.BaseDownloadTask
import app.template.download.EffectDownloadTask2
import app.template.download.FontDownloadTask
import app.template.download.DownloadListener
import events.MomentCommentedEvent
import events.MomentDownloadedEvent
import events.MomentSharedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import like.LikeResult

class VideoPreviewItemViewModel constructor(private val context: Application) : BaseAndroidViewModel(context) {
    /**
     * Carries the outcome of favorMoment, with the moment id, the requested like flag and 0 or 1
     * for the result.
     */
    private val viewState = MutableLiveData<LikeResult>()
    /**
     * Receives every download callback in turn: START, then fractional progress, then done with
     * the file path, or error.
     */
    private val downloadEvent = SingleLiveEvent<UiState>()
    private val saveResultEvent = SingleLiveEvent<Boolean>()
    private val shareCount = MutableLiveData<Int>()
    private val downloadCount = MutableLiveData<Int>()
    private val commentCount = MutableLiveData<Int>()

    /**
     * Set only through setMoment. Every count update compares ids against it, so events for other
     * moments are ignored.
     */
    private var moment: MomentWrap? = null

    private val videoService: VideoService? = Axis.getService(VideoService::class.java)
    private val loginService: LoginService? = Axis.getService(LoginService::class.java)
    private val reportService: ReportService? = Axis.getService(ReportService::class.java)
    private val templateService: TemplateService? = Axis.getService(TemplateService::class.java)

    // 下载视频的请求
    private var downloadCall: CancelableCall? = null
    // 获取模版配置的请求
    private var templateCall: CancelableCall? = null
    // 加载MakeSame模版相关资源的任务ID
    private var downloadTaskId: String? = null
    /**
     * Shared by the template chain and cancelTasks. Its status field is also the guard that stops
     * a second requestTemplateConfig while a load is running.
     */
    private val componentLoadStatus = MutableLiveData<ComponentResLoadStatus>()
    private val makeSameStatus = MutableLiveData<UiState>()

    /**
     * Stays true while the coroutine in loadFontsThenStart looks up font URLs, because
     * componentLoadStatus has no in-progress value at that stage.
     */
    private var fontLoading = false

    init {
        EventBus.getDefault().register(this)
    }

    fun getViewState(): MutableLiveData<LikeResult> {
        return viewState
    }

    /**
     * 加载MakeSame数据
     */
    fun requestTemplateConfig(makeSameId: String) {
        // 如果模板配置没有在加载中，则开始加载模板配置
        if (isComponentLoading() || fontLoading) {
            return
        }
        // Only one config request can be pending; its callback would otherwise start a second
        // resource chain.
        templateCall?.cancel()
        this.templateCall = newCall(templateService?.getConfByUmakeId(makeSameId)) { result ->
            val rsp = result?.data
            val data = rsp?.data
            if (data != null) {
                val video = data.bgVideoInfo
                val effect = data.effectItems
                // The config is passed whole so that every later status can pair the config data
                // with the task list.
                loadFontsThenStart(video, result as ApiResponse<GetConfBymakeIdRsp>, effect)
            } else {
                Logger.error("VideoPreviewItemViewModel", "loadDataForTemplateMaker error", result.error)
                componentLoadStatus.value = ComponentResLoadStatus.error(result.error, null)
            }
        }
    }

    /**
     * 获取“拍同款”的配置
     */
    fun requestMakeSameConf(makeSameId: String) {
        // postValue lets observers show loading at once, and the same call also works off the main
        // thread.
        makeSameStatus.postValue(UiState.LOADING)
        newCall(templateService?.getConfBySkyMediaUmakeId(makeSameId)) {
            // A missing response or code falls back to a negative number, so it always ends in the
            // failure branch below.
            val code = it?.data?.code ?: -8870
            val bean = it?.data?.data as MaterialItem?
            if (code >= 0) {
                val materialId = bean?.biId
                // A non-negative code is not enough; the item also needs a biId, or it counts as
                // invalid data.
                if (materialId != null) {
                    makeSameStatus.postValue(UiState.success("success", bean))
                } else {
                    makeSameStatus.postValue(UiState.fail("Invalid data.($code)"))
                }
            } else {
                makeSameStatus.postValue(UiState.fail("Failed to load data.($code)"))
            }
        }
    }

    /** Likes ([like] true) or unlikes the moment; the view state gets the answer. */
    fun favorMoment(like: Boolean) {
        val m = moment ?: return
        newCall(videoService?.favorMoment(m.lMomId, like)) {
            // The answer is 0 only when there was no error and the server code is 0. Any other
            // case, including a null body, gives 1.
            viewState.value = LikeResult(m.lMomId, like, if (it.error == null && it.data?.code == 0) 0 else 1)
        }
    }

    fun saveToDcim(filePath: String, enterFrom: String) {
        // If the last save already succeeded, it re-posts true so observers react again, and
        // nothing is copied a second time.
        if (saveResultEvent?.value == true) {
            saveResultEvent.value = true
            return
        }

        newCall(Axis.getService(VideoShareService::class.java)?.saveToDICM(filePath)) {
            if (it.error != null) {
                saveResultEvent.value = false
                GourdLog.error(it.error)
            } else {
                val result = it.data!!
                // The service returns a pair whose first element says whether the copy worked.
                // That value goes straight to the UI.
                saveResultEvent.value = result.first
                // Only saves made from the popular entry point count as downloads and raise the
                // counter.
                if (result.first == true && "enter_from_popular" == enterFrom) {
                    reportDownload()
                    GourdLog.info("Copy VideoFile Success! " + it.data)
                }
            }
        }
    }

    fun reportDownload() {
        moment?.let {
            // Raises the count locally before the report call, so the UI updates without waiting.
            // The moment is passed back in, so its own id matches and downloadCount is posted.
            it.iDownloadNum += 1
            updateDownloadCount(it)
        }
        // With no moment, the report still goes out with id 0 and empty material strings.
        val momId = moment?.lMomId ?: 0L
        val materialId = moment?.sMaterialId ?: ""
        val materialType = moment?.sMaterialType ?: ""
        newCall(reportService?.reportVideoDownload(momId, materialId, materialType)) { result ->
            Log.d("VIDEO", "report result=" + result?.data)
        }
    }

    fun setMoment(moment: MomentWrap?) {
        this.moment = moment
    }

    fun updateCommentCount(updated: MomentWrap?) {
        // A negative iType means the moment is skipped, the same rule used by the download and
        // share updates below.
        if (updated == null || updated.iType < 0) {
            return
        }
        moment?.let {
            if (it.lMomId == updated.lMomId) {
                commentCount.value = updated.iCommentNum
            }
        }
    }

    fun updateDownloadCount(updated: MomentWrap?) {
        if (updated == null || updated.iType < 0) {
            return
        }
        moment?.let {
            if (it.lMomId == updated.lMomId) {
                downloadCount.value = updated.iDownloadNum
            }
        }
    }

    fun updateShareCount(updated: MomentWrap?) {
        if (updated == null || updated.iType < 0) {
            return
        }
        moment?.let {
            if (it.lMomId == updated.lMomId) {
                shareCount.value = updated.iShareNum
            }
        }
    }

    fun getCommentCount(): MutableLiveData<Int> {
        return commentCount
    }

    fun getDownloadCount(): MutableLiveData<Int> {
        return downloadCount
    }

    fun getShareCount(): MutableLiveData<Int> {
        return shareCount
    }

    fun cancelDownload() {
        val call = this.downloadCall
        // Cancels only an active call. It is safe to call with nothing pending.
        if (call != null && !call.isCanceled()) {
            call.cancel()
        }
    }

    fun downloadVideo() {
        // With no moment, the URL is empty and that empty URL is still handed to the share
        // service.
        val url = getVideoUrl(moment)
        // Any earlier download is stopped first, so progress events from two files never mix.
        cancelDownload()
        downloadCall = newCall(Axis.getService(VideoShareService::class.java)?.downloadVideo(url)) {
            if (it != null && it.error == null) {
                val info = it.data!!
                if (info.mIsDone) {
                    downloadEvent.postValue(UiState.done(info.mFile!!.absolutePath))
                } else if (info.mProgress == 0) {
                    downloadEvent.postValue(UiState.START)
                } else {
                    // Progress arrives as a whole percentage and becomes a fraction; for example,
                    // 45 is posted as 0.45.
                    downloadEvent.postValue(UiState.progress(1F * info.mProgress / 100))
                }
            } else {
                val message = context.getString(R.string.str_video_download_fail_please_retry)
                downloadEvent.postValue(UiState.error(Exception(message, it.error)))
                GourdLog.tag("VideoShareBottomViewModel").error(it.error, "downloadFile $message")
            }
        }
    }

    private fun getVideoUrl(momentWrap: MomentWrap?): String {
        var videoUrl = ""
        // 优先下载有水印视频，没有水印视频地址时下载无水印视频
        videoUrl = if (momentWrap?.tVideo?.sWaterVideoUrl.isNullOrEmpty()) {
            momentWrap?.tVideo?.sVideoUrl ?: ""
        } else {
            momentWrap?.tVideo?.sWaterVideoUrl.toString()
        }
        return videoUrl
    }

    override fun onCleared() {
        super.onCleared()
        // Balances the registration in init, so the bus no longer holds this ViewModel after it is
        // cleared.
        EventBus.getDefault().unregister(this)

        val service = Axis.getService(ComponentDownloadService::class.java)
        // Cancels every task of the shared download service, not just the one started here.
        service?.cancelAllTask()
    }

    /**
     * 加载模板相关资源
     */
    private fun loadFontsThenStart(
        video: TmpBgVideo?,
        makeIdResult: ApiResponse<GetConfBymakeIdRsp>,
        map: Map<Int, EffectItem>?
    ) {
        // Keeps only effects whose first input names a font; these are the ones needing a URL
        // lookup.
        val inputList = map?.values?.filter {
            it.inputList?.firstOrNull()?.fontName != null
        }
        if (!inputList.isNullOrEmpty()) {
            fontLoading = true
            val fontNameList = inputList.map {
                it.inputList!!.firstOrNull()!!.fontName
            }

            viewModelScope.launch {
                // Answers are matched to effects by position. For example, with three effects
                // where the first and third have fonts, answer 0 goes to the first and answer 1 to
                // the third. Extra answers are dropped by getOrNull.
                FontManger.getFontUrlByName(fontNameList)?.data?.forEachIndexed { index, fontInfo ->
                    val effectItem = inputList.getOrNull(index)
                    effectItem?.run {
                        fontInfo.fontUrl?.run {
                            fontUrl = this
                        }
                    }
                }
                // Cleared before starting the download, so the component status takes over as the
                // busy guard.
                fontLoading = false
                startComponentDownload(video, makeIdResult, map)
            }
        } else {
            startComponentDownload(video, makeIdResult, map)
        }
    }

    /**
     * 如果需要下载数据，则加入到任务中下载并处理；否则直接通知成功
     */
    private fun startComponentDownload(
        video: TmpBgVideo?,
        makeIdResult: ApiResponse<GetConfBymakeIdRsp>,
        map: Map<Int, EffectItem>?
    ) {
        // With no usable background video, success is reported at once with an empty task list,
        // and no effect or font tasks are created.
        if (isInvalidVideo(video)) {
            componentLoadStatus.value =
                ComponentResLoadStatus.success(Pair(makeIdResult.data!!.data, ArrayList<BaseDownloadTask<*>>()))
        } else {
            // 创建任务，加载背景 资源
            val taskList = ArrayList<BaseDownloadTask<*>>()

            video?.let {
                // 获取视频资源
                taskList.add(BackgroundVideoTask(it))
            }
            // Each effect always gets an effect task. A font task is added only when FontManger
            // says the file still has to be fetched.
            map?.forEach { (_, effectItem) ->
                // 特效资源
                taskList.add(EffectDownloadTask2(effectItem))

                // 将Font name转成字体文件并通知app
                val fontName = effectItem.inputList?.firstOrNull()?.fontName
                if (FontManger.needDownloadFont(fontName)) {
                    taskList.add(FontDownloadTask(effectItem))
                }
                fontName?.let {
                    // The local font path is set even when the file is still downloading, so it
                    // points where the font task is expected to place it.
                    effectItem.fontPath = FontManger.getFontFile(fontName).absolutePath
                }
            }

            if (taskList.isNotEmpty()) {
                val componentDownloadService = Axis.getService(ComponentDownloadService::class.java)
                // The returned id is kept so that cancelTasks can stop this exact batch.
                downloadTaskId = componentDownloadService?.startTask(taskList.toList(), object :
                    DownloadListener<List<BaseDownloadTask<*>>> {
                    override fun onStart(input: Any?, list: List<BaseDownloadTask<*>>?) {
                        // Each callback pairs the config data with the task list, which
                        // getLoadedComponent later reads back.
                        componentLoadStatus.value = ComponentResLoadStatus.start(Pair(makeIdResult.data!!.data, list))
                    }

                    override fun onLoading(input: Any?, list: List<BaseDownloadTask<*>>?, progress: Float) {
                        componentLoadStatus.value = ComponentResLoadStatus.loading(progress)
                        Logger.debug("VideoPreviewItemViewModel", "onLoading:progress=$progress")
                    }

                    override fun onSuccess(input: Any?, list: List<BaseDownloadTask<*>>?) {
                        componentLoadStatus.value =
                            ComponentResLoadStatus.success(Pair(makeIdResult.data!!.data, list))
                    }

                    override fun onFailure(input: Any?, list: List<BaseDownloadTask<*>>?, t: Throwable?) {
                        componentLoadStatus.value =
                            ComponentResLoadStatus.error(t, Pair(makeIdResult.data!!.data, list))
                    }
                })
            } else {
                componentLoadStatus.value =
                    ComponentResLoadStatus.success(Pair(makeIdResult.data!!.data, ArrayList<BaseDownloadTask<*>>()))
            }
        }
        Logger.debug("VideoPreviewItemViewModel", makeIdResult.data.toString())
    }

    /**
     * 背景视频为空或id为0的时候
     */
    fun isInvalidVideo(video: TmpBgVideo?): Boolean {
        // Invalid means there is no video, the id is 0, or the URL is null or empty.
        return video == null || video.id == 0L || TextUtils.isEmpty(video.url)
    }

    private fun isComponentLoading(): Boolean {
        // Only status 1 counts as busy; every other status, or no status yet, lets a new load
        // start.
        return componentLoadStatus.value?.status == 1
    }

    fun getDownloadEvent(): SingleLiveEvent<UiState> {
        return downloadEvent
    }

    fun getMakeSameStatus(): MutableLiveData<UiState> {
        return makeSameStatus
    }

    fun getSaveResultEvent(): SingleLiveEvent<Boolean> {
        return saveResultEvent
    }

    /**
     * 获取模板数据下载完成后的数据
     */
    fun getLoadedComponent(): Pair<GetConfBymakeIdRsp.Data, List<BaseDownloadTask<*>>>? {
        return componentLoadStatus.value?.run {
            // Returns null until a status holding a pair of this shape has been posted, for
            // example after a plain loading status.
            this.componentResBean as? Pair<GetConfBymakeIdRsp.Data, List<BaseDownloadTask<*>>>
        }
    }

    fun getComponentLoadStatus(): MutableLiveData<ComponentResLoadStatus> {
        return componentLoadStatus
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentSharedEvent) {
        updateShareCount(event.moment)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentDownloadedEvent) {
        updateDownloadCount(event.moment)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MomentCommentedEvent) {
        updateCommentCount(event.moment)
    }

    fun cancelTasks() {
        // Stops a config request that has not answered yet. This prevents its callback from
        // starting downloads after the cancel.
        templateCall?.cancel()
        downloadTaskId?.let {
            Axis.getService(ComponentDownloadService::class.java)?.cancel(it)
            // The cancel status is posted only while a load is running, so a finished success or
            // error is not overwritten. It keeps the previous config and task pair.
            if (isComponentLoading()) {
                // 通知加载已取消
                componentLoadStatus.value =
                    ComponentResLoadStatus.cancel(componentLoadStatus.value?.componentResBean)
            }
        }
    }

    fun reportPlay(type: Int, momId: Long, materialId: String, materialType: String) {
        // Looks up the service again on each call instead of using the reportService field, and
        // the result is only logged.
        val service = Axis.getService(ReportService::class.java)
        newCall(
            service?.reportVideoPlay(
                type, momId, materialId,
                materialType
            )
        ) {
            GourdLog.tag("VideoPreviewViewModel").info("result" + it?.data)
        }
    }

    interface Listener
}
