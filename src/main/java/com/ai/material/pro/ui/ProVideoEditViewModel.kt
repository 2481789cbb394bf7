/*
 * Backs the pro video editor screen by loading a template's resources, holding one edit session
 * and running effect edits and exports against it. init must run first: it stores the options,
 * takes a timeline controller from the cache and parses uiinfo.conf, timeline0.sky and
 * skyinput0.conf. openEditSession then fills editSession, and the effect methods hand their work
 * to that session and report results through LiveData. popTimelineUse and closeEditSession release
 * the cached timeline and the session. onCleared disposes the Rx subscriptions made by addEffect.
 */
package com.ai.material.pro.ui

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ai.material.pro.ProVideoOptions
import com.ai.material.pro.bean.EffectConfig
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.bean.ProEditExportParam
import com.ai.material.pro.bean.ProSessionConfig
import com.ai.material.pro.session.ProEditSession
import com.ai.material.pro.session.ProEditSessionManager
import com.ai.material.proeditor.R
import com.ai.material.videoeditor3.timeline.TimelineController
import com.ai.material.videoeditor3.timeline.TimelineControllerCache
import com.dralavo.commonutil.util.ToastUtil
import com.yy.bi.videoeditor.pojo.timeline.SkyInputConfig
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyAudioParams
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyVideoParams
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log2.LogFacade
import statistics.StatisticsManager
import java.io.File
import java.security.InvalidParameterException

class ProVideoEditViewModel(appContext: Application) : AndroidViewModel(appContext) {

    companion object {
        private const val TAG = "ProVideoEditViewModel"
    }

    // 是否正在导出conf文件
    private var isExportingConf = false

    /**
     * Kept so cancelExportSaveConfAndZip can stop the running export coroutine.
     */
    private var exportConfJob: Job? = null

    // 编辑 session id
    private var proSessionId = 0

    // 编辑器 session
    var editSession: ProEditSession? = null
        private set

    /**
     * Set only by init; every getter and method that reads the options throws
     * UninitializedPropertyAccessException if it runs before init.
     */
    lateinit var proVideoOptions: ProVideoOptions

    // 播放控制
    var timelineController: TimelineController? = null
        private set

    var skyTimelineJSON: SkyTimelineJSON? = null
        private set

    private var skyInputConfig: SkyInputConfig? = null

    var timelineConfig: TimelineConfig? = null
        private set

    private var uiInfoConf: UIInfoConf? = null

    var userInputData: Bundle? = null
    /**
     * Scratch value that isExportingVideo rewrites on each call.
     */
    private var exportingVideo = false

    // 核心数据结果
    val addEffectResult: MutableLiveData<EffectContext> = MutableLiveData()
    val effectItemClickResult: MutableLiveData<EffectItem> = MutableLiveData()
    val removeEffectsResult: MutableLiveData<List<EffectWrapper>> = MutableLiveData()
    val editEffectSelectResult: MutableLiveData<EffectItem> = MutableLiveData()
    val exportSaveConfZipResult: MutableLiveData<ProEditExportParam> = MutableLiveData()
    val showAddEffectLoading: MutableLiveData<Boolean> = MutableLiveData()

    private val disposableList = ArrayList<Disposable>() // disposed in onCleared
    /**
     * Holds one of the ExportStatus values and is written from outside this class;
     * isExportingVideo derives its answer from it.
     */
    var exportVideoStatus: Int = ExportStatus.EXPORT_NONE

    val inputResourcePath: String
        get() = proVideoOptions.inputResourcePath

    val ofEffectFilepath: String?
        get() = getResAbsolutePath(proVideoOptions.videoInputBean.videoEffect)

    val uiInfoMap: Map<String, UIInfoConf?>
        get() {
            val result: MutableMap<String, UIInfoConf?> = HashMap()
            // The map has a single entry keyed by the resolved effect path, and the !! throws if
            // that path is null.
            result[ofEffectFilepath!!] = uiInfoConf
            return result
        }

    private val bgVideoHeight4Sky: Int
        get() = timelineController?.getVideoHeight() ?: 0

    private val bgVideoWidth4Sky: Int
        get() = timelineController?.getVideoWidth() ?: 0

    private val skyAudioParams: SkyAudioParams?
        get() = timelineController?.timeline?.audioParams

    /**
     * Falls back to 30.0 when the controller, its timeline or the video params are missing.
     */
    private val videoFPS: Double?
        get() {
            val timeline = timelineController?.timeline
            val videoParams = timeline?.videoParams
            return if (timelineController == null || timeline == null || videoParams == null) {
                30.0
            } else videoParams.frameRate
        }

    /**
     * Builds a new params object on each read, filling each value from the output options first,
     * then from the loaded timeline, then from fixed defaults.
     */
    val exportEncodingParams: SkyEncodingParams
        get() {
            val videoOutputBean = proVideoOptions.videoOutputBean
            val skyEncodingParams = SkyEncodingParams()
            // bps is multiplied by 1000, so bps 1500 gives 1,500,000; zero or a negative value
            // gives 2,000,000.
            skyEncodingParams.videoBitRate =
                if (videoOutputBean.bps > 0) videoOutputBean.bps * 1000L else 2000000L
            val skyVideoParams = SkyVideoParams()
            // Order is output fps, then the timeline frame rate, then 30; for example fps 0 with a
            // timeline at 25.0 gives 25.0.
            skyVideoParams.frameRate = if (videoOutputBean.fps > 0) videoOutputBean.fps.toDouble()
            else if (videoFPS == null || videoFPS!! <= 0.0) 30.0
            else videoFPS!!
            skyVideoParams.scaleMode =
                if (videoOutputBean.scaleMode <= 0) 1 else videoOutputBean.scaleMode
            skyVideoParams.width = videoOutputBean.width
            // Width falls back to the timeline video width and then to 544; height does the same
            // with 960.
            if (skyVideoParams.width <= 0) {
                skyVideoParams.width = bgVideoWidth4Sky
                if (skyVideoParams.width <= 0) {
                    skyVideoParams.width = 544
                }
            }
            skyVideoParams.height = videoOutputBean.height
            if (skyVideoParams.height <= 0) {
                skyVideoParams.height = bgVideoHeight4Sky
                if (skyVideoParams.height <= 0) {
                    skyVideoParams.height = 960
                }
            }
            // Hardware encoding is used unless the options ask for the software encoder.
            skyEncodingParams.isVideoHardencode = !proVideoOptions.isUseSoftwareEncoder
            skyEncodingParams.videoParams = skyVideoParams
            // Reuses the timeline's audio params when present, otherwise builds stereo 44100 Hz
            // params with format 1.
            var skyAudioParams = skyAudioParams
            if (skyAudioParams == null) {
                skyAudioParams = SkyAudioParams()
                skyAudioParams.channelCount = 2
                skyAudioParams.sampleRate = 44100
                skyAudioParams.format = 1
            }
            skyEncodingParams.audioParams = skyAudioParams
            return skyEncodingParams
        }

    /**
     * 初始化工作
     */
    fun init(option: ProVideoOptions) {
        proVideoOptions = option

        // Paired with popTimelineUse, which releases the same input path.
        timelineController = TimelineControllerCache.acquire(inputResourcePath)

        // 解析 uiinfo
        uiInfoConf = try {
            // uiinfo.conf is optional; any failure, including a null path from !!, is logged and
            // leaves uiInfoConf null.
            UIInfoConf.fromFile(File(proVideoOptions.getResAbsolutePath("uiinfo.conf")!!))
        } catch (ex: Exception) {
            LogFacade.errorWithCause(TAG, "parse uiInfoConf failed.", ex)
            null
        }

        // 解析 timeline0.sky
        skyTimelineJSON = try {
            // A missing path or a parse failure is rethrown as InvalidParameterException, so init
            // fails and the caller must handle it.
            SkyTimelineJSON.fromFilePath(proVideoOptions.getResAbsolutePath("timeline0.sky")!!)
        } catch (ex: java.lang.Exception) {
            LogFacade.errorWithCause(TAG, "parse skyTimelineJson failed.", ex)
            throw InvalidParameterException("timeline0.sky does not exist.")
        }

        // 解析 skyinput0.conf
        skyInputConfig = try {
            // Handled the same way as timeline0.sky: any failure aborts init with
            // InvalidParameterException.
            SkyInputConfig.fromFile(File(getResAbsolutePath("skyinput0.conf")!!))
        } catch (ex: java.lang.Exception) {
            LogFacade.errorWithCause(TAG, "parse skyInputConfig failed.", ex)
            throw InvalidParameterException("skyinput0.conf does not exist.")
        }
    }

    /**
     * Declared nullable but always returns the current guard flag.
     */
    fun isExportingConf(): Boolean? {
        return isExportingConf
    }

    /**
     * 是否正在导出视频
     */
    fun isExportingVideo(): Boolean? {
        // Recomputed on each call: only EXPORT_PRE and EXPORT_PROGRESS count as exporting, while
        // ERR, NONE and SUCCESS give false.
        exportingVideo = false
        if (exportVideoStatus == ExportStatus.EXPORT_PRE || exportVideoStatus == ExportStatus.EXPORT_PROGRESS) {
            exportingVideo = true
        }
        return exportingVideo
    }

    fun moveProTrackIndex(timeline: TimelineController, trackId: String?): Boolean? {
        // Returns null when no session is open.
        return editSession?.moveProTrack(timeline, trackId)
    }

    /**
     * result liveData: session is open or has exception.
     */
    fun openEditSession(): LiveData<Boolean> {
        // Each call makes a new LiveData, so callers must observe the instance returned by this
        // call.
        val openEditSessionResult = MutableLiveData<Boolean>()
        viewModelScope.launch {
            val builder = ProSessionConfig.Builder()
            builder.materialId(proVideoOptions.materialId)
            builder.patternId(proVideoOptions.patternId)
            builder.inputResourcePath(proVideoOptions.inputResourcePath)
            // Opening runs on the IO dispatcher, and the coroutine resumes on the main thread to
            // handle the code.
            val code = withContext(Dispatchers.IO) {
                ProEditSessionManager.openSession(builder.build())
            }
            // A positive code is the session id; the result is true only when the manager also
            // returns a session for that id.
            if (code > 0) {
                proSessionId = code
                editSession = ProEditSessionManager.getSession(proSessionId)
                openEditSessionResult.postValue(editSession != null)
            } else {
                // Code -4 gets its own toast; any other non-positive code shows the generic
                // message with the code, and both post false.
                if (code == -4) {
                    // 橙色滤镜 pro 资源拦截并 toast 提示
                    ToastUtil.showToast(R.string.video_editor_orange_filter_effect)
                } else {
                    ToastUtil.showToast("error template config ($code)")
                }
                openEditSessionResult.postValue(false)
            }
        }
        return openEditSessionResult
    }

    fun closeEditSession() {
        // Runs on GlobalScope, so the close is not cancelled when viewModelScope is cancelled in
        // onCleared.
        GlobalScope.launch(Dispatchers.IO) {
            ProEditSessionManager.closeSession(proSessionId)
        }
    }

    /**
     * 通知该资源路径对应的 timeline 使用完毕
     */
    fun popTimelineUse() {
        TimelineControllerCache.release(inputResourcePath)
    }

    fun removeEffect(
        timeline: TimelineController,
        effectWrapper: EffectWrapper?,
        liveData: MutableLiveData<List<EffectWrapper>>
    ) {
        // A null wrapper posts null at once, so the observer still receives a result.
        if (effectWrapper == null) {
            liveData.postValue(null)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                editSession?.removeEffect(timeline, effectWrapper)
            } catch (ex: Exception) {
                LogFacade.errorWithCause(TAG, "removeEffect() failed to remove effect.", ex)
            }
            // Posted even when removal threw, because the failure is only logged.
            liveData.postValue(listOf(effectWrapper))
        }
    }

    fun removeEffects(effectItems: List<EffectWrapper>) {
        // Returns without posting anything when there is no controller or the list is empty.
        val timeline = timelineController ?: return
        if (effectItems.isEmpty()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                editSession?.removeEffects(timeline, effectItems)
            } catch (ex: Exception) {
                LogFacade.errorWithCause(TAG, "removeEffects() failed to remove effect.", ex)
            }
            removeEffectsResult.postValue(effectItems)
        }
    }

    fun updateEffect(timeline: TimelineController, effectWrapper: EffectWrapper?) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null result, which also happens when no session is open, is logged as a failure.
            val result = editSession?.updateEffectTransform(timeline, effectWrapper)
            if (result != true) {
                LogFacade.debugDefault(TAG, "updateEffect() failed to updateEffectTransform.")
            }
        }
    }

    fun reportMakeClick() {
        val effectData = HashMap<String, String>()
        // Counts effects per effType while skipping entries without a config item; effects typed
        // X, X and Y give {X: "2", Y: "1"}.
        editSession?.allEffects
            ?.filter { it?.config?.item != null }
            ?.groupBy { it.config.item!!.effType }
            ?.forEach { (effectName, effectList) ->
                effectData[effectName] = effectList.size.toString()
            }
        StatisticsManager.getInstance().onEvent("ProEditMakeClick", "", effectData)

        val videoData = HashMap<String, String>()
        videoData["material_id"] = proVideoOptions.materialId
        videoData["material_name"] = proVideoOptions.materialName
        videoData["from"] = "pro_edit"
        videoData["sdkEngine"] = "1"
        StatisticsManager.getInstance().onEvent("MaterialLocalVideoSaveBtnClick", "", videoData)
    }

    fun reportMakeSuccess() {
        val data = HashMap<String, String>()
        data["material_id"] = proVideoOptions.materialId
        data["material_name"] = proVideoOptions.materialName
        data["sdkEngine"] = "1"
        data["from"] = "pro_edit"
        StatisticsManager.getInstance().onEvent("MaterialLocalVideoEditResultSuccess", "", data)
    }

    fun restoreCustomEffect() {
        val timeline = timelineController?.timeline
        if (timeline != null) {
            editSession?.restoreCustomEffect(timeline)
        }
    }

    fun saveCustomEffect(): Boolean {
        val timeline = timelineController?.timeline
        // Elvis binds tighter than &&, so the session is asked to save only when a timeline
        // exists; it returns false when there is no timeline or no session.
        return timeline != null && editSession?.saveCustomEffect() ?: false
    }

    fun zipProMaterialPkg(effectItem: EffectWrapper?): String? {
        return editSession?.zipProMaterialPkg()
    }

    fun zipProMaterialPkg(): String? {
        return editSession?.zipProMaterialPkg()
    }

    /**
     * 根据当前session中的所有特效导出配置并打包zip。
     */
    fun exportSaveConfAndZip(
        timeline: TimelineController,
        effectResultVideoPath: String,
        liveData: MutableLiveData<ProEditExportParam>
    ) {
        // The guard makes a second call during an export log and return without posting, so only
        // the first caller's LiveData gets a result.
        if (isExportingConf) {
            LogFacade.fatal(TAG, "exportSaveConfAndZip() is running. no need to repeat.")
            return
        }
        isExportingConf = true
        // viewModelScope runs on the main dispatcher, so liveData.value is set on the main thread
        // after the IO work completes.
        exportConfJob = viewModelScope.launch {
            val exportParam = withContext(Dispatchers.IO) {
                try {
                    // Any exception is logged and turns into a null result, which the observer
                    // then receives as null.
                    return@withContext editSession?.exportSaveConfAndZip(timeline)
                } catch (ex: Exception) {
                    LogFacade.errorWithCause(TAG, "exportSaveConfAndZip() failed. ", ex)
                }
                null
            }
            // The caller's video path is attached only when the export produced a parameter
            // object.
            exportParam?.effectResultVideoPath = effectResultVideoPath
            liveData.value = exportParam
            // Cleared only when the export completes; if it is cancelled,
            // cancelExportSaveConfAndZip clears the flag instead.
            isExportingConf = false
        }
    }

    fun cancelExportSaveConfAndZip() {
        // This cancels a running export coroutine so it delivers no result, and clears the guard
        // flag.
        exportConfJob?.cancel()
        exportConfJob = null
        isExportingConf = false
    }

    fun getEffectContext(effectItem: EffectWrapper?): EffectContext? {
        return editSession?.getEffectContext(effectItem?.skyEffectTrackId)
    }

    fun getAllEffectContext(): List<EffectContext>? {
        return editSession?.allEffects
    }

    fun addEffect(
        timeline: TimelineController, effectItem: EffectItem,
        liveData: MutableLiveData<EffectContext>?
    ) {
        // Only the first input's type is used; with no inputs the type is null and maps to 0.
        val type = effectItem.inputList?.firstOrNull()?.type

        // For example, "headsegmentimage" gives input type 1 with cutout 1, "multi_video" gives 2
        // with cutout 0, and an unknown type gives 0.
        val effectType = when (type) {
            "image", "multi_image" -> 1
            "segmentimage", "headsegmentimage", "catdogsegment" -> 1
            "video", "multi_video" -> 2
            "resource" -> 2
            else -> 0
        }

        val isCutout = when (type) {
            "segmentimage", "headsegmentimage", "catdogsegment" -> 1
            else -> 0
        }

        val effectConfig = EffectConfig.Builder()
            .setInputPath(null)
            .setInputType(effectType)
            .setEffectItem(effectItem)
            .setCutoutStatus(isCutout)
            .build()

        // The loading flag is raised only for slow effect kinds; in this class only the error
        // handler sets it back to false.
        if (isTimeConsuming2AddEffect(effectConfig)) {
            showAddEffectLoading.value = true
        }

        // The session work runs on IO and delivers on the main thread; a null context is logged
        // and not posted, and the subscription is kept for disposal in onCleared.
        editSession?.addEffect(timeline, effectConfig)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ context: EffectContext? ->
                if (context != null) {
                    liveData?.value = context
                } else {
                    LogFacade.errorWithCause(TAG, "addEffect fail", null)
                }
            }) { err: Throwable? ->
                LogFacade.errorWithCause(TAG, "addEffect fail", err)
                showAddEffectLoading.value = false
            }?.also { autoClear(it) }
    }

    @Retention(
        AnnotationRetention.RUNTIME
    )
    /**
     * Used as a namespace of status codes from -1 (error) to 3 (success), which exportVideoStatus
     * holds.
     */
    annotation class ExportStatus {
        companion object {
            var EXPORT_ERR = -1
            var EXPORT_NONE = 0
            var EXPORT_PRE = 1
            var EXPORT_PROGRESS = 2
            var EXPORT_SUCCESS = 3
        }
    }

    fun getResAbsolutePath(path: String?): String? {
        return proVideoOptions.getResAbsolutePath(path)
    }

    /**
     * Subscriptions build up for the ViewModel's whole lifetime and are disposed together in
     * onCleared.
     */
    private fun autoClear(disposable: Disposable) {
        disposableList.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        for (disposable in disposableList) {
            disposable.dispose()
        }
    }

    /**
     * An effect counts as slow when its first input is one of the three segmentation types,
     * compared ignoring case, or names any sky, hair, clothes, comic or cartoon value; with no
     * first input the answer is false.
     */
    private fun isTimeConsuming2AddEffect(effectConfig: EffectConfig?): Boolean {
        val inputBean = effectConfig?.item?.inputList?.getOrNull(0) ?: return false
        return  "segmentimage".equals(inputBean.type, ignoreCase = true) ||
                "headsegmentimage".equals(inputBean.type, ignoreCase = true) ||
                "catdogsegment".equals(inputBean.type, ignoreCase = true) ||
                !TextUtils.isEmpty(inputBean.sky) ||
                !TextUtils.isEmpty(inputBean.hair) ||
                !TextUtils.isEmpty(inputBean.clothes) ||
                !TextUtils.isEmpty(inputBean.comic) ||
                !TextUtils.isEmpty(inputBean.cartoon)
    }

    /**
     * 获取res:路径下相关的配置
     */
    fun getResBean(srcPath: String): SkyInputConfig.ResourceBean? {
        // An empty path gives null; otherwise the result is the first resource whose resolved
        // absolute path exactly equals srcPath, or null when none matches or the config was not
        // loaded.
        return if (srcPath.isEmpty()) null else skyInputConfig?.resources?.firstOrNull {
            getResAbsolutePath(it.path) == srcPath
        }
    }
}
