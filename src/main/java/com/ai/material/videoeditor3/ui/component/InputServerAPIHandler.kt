/*
 * Sends an input component's content to a server-side processing service and writes the results
 * back into the template's resource files. process picks one of three flows from the InputBean: a
 * single task (processOld), a chain of tasks (processNew), or one chain per multiPath entry
 * (processMultiPath). Each flow prepares the inputs, uploads files, requests a token, polls for
 * the result, and then downloads files or rewrites text effects through dispatchResults. A
 * progress animation started on the UI thread shows 0 to 98 while the work runs, and
 * progressListener decides whether its ticks reach the caller. activeRequestCount counts tasks
 * that have started but not finished, so the last one to finish calls finishProcessing; any
 * failure goes through reportError, which resets that count and the load state of multiPath tasks.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.webkit.URLUtil
import apiresult.QueryResponse
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.dralavo.commonutil.thread.TaskExecutor
import com.dralavo.storage.downloader.DownloadCallback
import com.dralavo.storage.downloader.DownloadResult
import com.dralavo.storage.downloader.Downloader
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.InputBean.ServerInputCfg
import com.yy.bi.videoeditor.pojo.InputBean.ServerOutputCfg
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.utils.IntValueAnimator
import com.yy.bi.videoeditor.utils.TextWrapUtils
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import com.yy.bi.videoeditor.util.TextReplacer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.log2.LogFacade
import statistics.StatisticsManager
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

/**
 * A step in the component handler chain that is also the value listener of its own progress
 * animator. Results are written into files under inputResourcePath, and the change is recorded in
 * the ModificationCollector passed to process.
 */
class InputServerAPIHandler<T : BaseInputComponent<*>>(private val context: Context, private val inputResourcePath: String) : ChainedComponentHandler<T>(),
    IntValueAnimator.ValueListener {

    /**
     * Lazily created animator that stands in for real progress. It is set up and cancelled only
     * inside TaskExecutor.runOnUiThread blocks.
     */
    private val fakeProgress by lazy { IntValueAnimator() }

    /**
     * Non-null only while a flow is running. finishProcessing, reportError and clearListener set
     * it to null so that later animator ticks are dropped.
     */
    private var progressListener: ComponentListener? = null

    /** 请求Api SDK */
    private val serverApiService = ServiceLocator.getInstance().serverApiService

    // 正在进行的网络任务计数
    var activeRequestCount = AtomicInteger(0)

    /**
     * Returns at once for unsuitable input. Otherwise it starts exactly one flow: single-task
     * config wins over aiTasks, and multiPath is used only when neither AI form is present.
     * canProcess has already guaranteed that one of the branches matches.
     */
    override fun process(inputComponent: T, listener: ComponentListener, modificationCollector: ModificationCollector) {
        val input = inputComponent.inputBean
        // ServerApiService为空或者输入不符合条件时不处理
        if (serverApiService == null || !canProcess(input)) {
            LogFacade.info("InputServerAPIHandler", "handleBySelf() no need to process.")
            // Nothing to do, so the chain moves on without any progress or error callbacks.
            finish()
            return
        }
        if (isAiInput(input)) {
            // 处理Ai lab二代后端协议input单张逻辑
            if (hasSingleAiConfig(input)) {
                // Runs synchronously on the calling thread, including upload, the polling sleeps
                // and the token request.
                processOld(inputComponent, input, listener, modificationCollector)
            } else if (hasMultiAiTasks(input)) {
                // 处理Ai lab二代后端协议input多张逻辑
                processNew(inputComponent, input, listener, modificationCollector)
            }
        } else {
            // 处理风格对策的多张逻辑
            if (anyValidMultiBean(input.multiPath)) {
                // One coroutine per multiPath entry whose tasks still need work.
                processMultiPath(inputComponent, input.multiPath, listener, modificationCollector)
            }
        }
    }

    /** 资源路径绝对化 */
    private fun resolveResPath(path: String?): String? {
        // Every local path and effect path read from the configs is resolved through here before
        // any File access, so configs can hold paths relative to the resource folder.
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, path)
    }

    /** 判断是否可以进行后台处理 */
    private fun canProcess(inputBean: InputBean): Boolean {
        // True if either AI form is configured or at least one multiPath entry has a fully valid
        // task list.
        return isAiInput(inputBean) || anyValidMultiBean(inputBean.multiPath)
    }

    /** ai lab的逻辑 */
    private fun isAiInput(inputBean: InputBean): Boolean {
        return hasSingleAiConfig(inputBean) || hasMultiAiTasks(inputBean)
    }

    // Ai lab 单张二代逻辑
    private fun hasSingleAiConfig(inputBean: InputBean): Boolean {
        // All four checks must hold: a non-empty serverAiType plus non-empty input and output
        // param lists. For example, an input with a serverAiType but an empty output params list
        // is not treated as single-task.
        return !TextUtils.isEmpty(inputBean.serverAiType)
            && inputBean.serverInputCfg?.params != null
            && inputBean.serverOutputCfg?.params != null
            && inputBean.serverInputCfg.params.size > 0
            && inputBean.serverOutputCfg.params.size > 0
    }

    // Ai lab 多张二代逻辑
    private fun hasMultiAiTasks(inputBean: InputBean): Boolean {
        // A null or empty task list is rejected. Otherwise every task, not just one, needs
        // non-empty input and output params.
        if (inputBean.aiTasks == null || inputBean.aiTasks.size <= 0) return false
        return inputBean.aiTasks.all { task ->
            task.serverInputCfg?.params != null
                && task.serverOutputCfg?.params != null
                && task.serverInputCfg.params.size > 0
                && task.serverOutputCfg.params.size > 0
        }
    }

    // 风格对策逻辑
    private fun anyValidMultiBean(list: List<InputMultiBean>?): Boolean {
        // One valid entry is enough here, while processMultiPath later filters the entries one by
        // one.
        if (list.isNullOrEmpty()) return false
        return list.any { hasValidAiTasks(it) }
    }

    private fun hasValidAiTasks(inputMultiBean: InputMultiBean): Boolean {
        // Same rule as hasMultiAiTasks, applied to a single multiPath entry.
        if (inputMultiBean.aiTasks == null || inputMultiBean.aiTasks.isEmpty()) return false
        return inputMultiBean.aiTasks.all { task ->
            task.serverInputCfg?.params != null
                && task.serverOutputCfg?.params != null
                && task.serverInputCfg.params.size > 0
                && task.serverOutputCfg.params.size > 0
        }
    }

    /**
     * True only when the first task's first input param is flagged hadLoaded. processMultiPath
     * uses this to skip entries already produced, and resetInputState clears the flag after a
     * failure so they run again.
     */
    private fun hasLoadedFirstTask(inputMultiBean: InputMultiBean?): Boolean {
        if (inputMultiBean?.aiTasks == null) {
            return false
        }
        if (inputMultiBean.aiTasks.size > 0) {
            return isFirstParamLoaded(inputMultiBean.aiTasks[0].serverInputCfg)
        }
        return false
    }

    /** 查看serverInputCfg是否已经下载过 */
    private fun isFirstParamLoaded(serverInputCfg: ServerInputCfg?): Boolean {
        // A null config, null params or empty params all count as not loaded.
        if (serverInputCfg == null || serverInputCfg.params == null) {
            return false
        }
        if (serverInputCfg.params.size > 0) {
            return serverInputCfg.params[0].hadLoaded
        }
        return false
    }

    /**
     * 上传文件
     */
    private fun uploadFileParams(serverInputCfg: ServerInputCfg, inputComponent: T, listener: ComponentListener): Boolean {
        // Runs after prepareInputData, so localPath is already absolute. Each file param with a
        // path is uploaded in list order and gets its remoteUrl from the response. Text params and
        // file params without a path are skipped.
        serverInputCfg.params.forEach {
            if (it.isFileType() && it.localPath != null) {
                // A null service gives false without an error report.
                val response = serverApiService?.upload(File(it.localPath)) ?: return false
                // The returned URL must be an http or https URL according to URLUtil. Anything
                // else is treated like a failed upload.
                if (!response.isSuccess || response.data?.url == null || !URLUtil.isNetworkUrl(response.data.url)) {
                    LogFacade.debugDefault("InputServerAPIHandler", "upload() code=${response.code}, msg=${response.message}")
                    reportError("Failed to upload file.(${response.code})", inputComponent, listener)
                    StatisticsManager.getInstance().onEvent("ServerApiFailed", "upload_error_${response.code}")
                    return false
                }
                it.remoteUrl = response.data.url
            }
        }
        return true
    }

    /**
     * 各种原因报错
     */
    private fun reportError(error: String, inputComponent: T, listener: ComponentListener, retryListener: RetryListener? = null) {
        // Every failure path in the handler ends here. It notifies the listener once, with an
        // optional retry hook, then stops progress.
        LogFacade.info("InputServerAPIHandler", "materialId" + inputComponent.materialId)
        LogFacade.info("InputServerAPIHandler", "materialName" + inputComponent.materialName)
        LogFacade.info("InputServerAPIHandler", "onError() $error")
        listener.onError(inputComponent, VideoEditException(error, error), retryListener)
        // Dropping progressListener stops progress callbacks after an error, even if the animator fires
        // once more before the UI-thread cancel runs.
        progressListener = null
        TaskExecutor.runOnUiThread { fakeProgress.cancel() }
        // Only the multi-task flows raise the count. After a failure in them, the first-param load
        // state of all multiPath tasks is cleared so a later run will process every entry again.
        if (activeRequestCount.get() != 0) {
            activeRequestCount.set(0)
            resetInputState(inputComponent)
            StatisticsManager.getInstance().onEvent("ServerApiFailed", "ServerMultiRequestFailed")
        }
    }

    // 单张二代逻辑
    private fun processOld(inputComponent: T, inputBean: InputBean, listener: ComponentListener, modificationCollector: ModificationCollector) {
        // The animator runs from 0 to 98 over 60 seconds, independent of real progress. The
        // network steps below start without waiting for it.
        TaskExecutor.runOnUiThread {
            progressListener = listener
            fakeProgress.setup(0, 98, 60_000L, this)
            fakeProgress.start()
        }
        // 备份input serverCfg 至多次回调防止修改
        val inputCfg = inputBean.serverInputCfg.copy()
        // Paths must be made absolute before upload, because uploadFileParams opens
        // File(localPath) directly.
        if (!prepareInputData(inputCfg, inputComponent, listener)) return
        if (hasFileParam(inputCfg) && !uploadFileParams(inputCfg, inputComponent, listener)) return
        if (listener.isCanceled()) {
            clearListener()
            return
        }
        val outputCfg = inputBean.serverOutputCfg.copy()
        // The result has three cases: a token, null when the error was already reported, or empty
        // when it still needs a report.
        val token = requestApiToken(inputBean.serverAiType, inputCfg, inputComponent, listener)
        // null: requestApiToken has reported the error already.
        if (token == null) return
        // An empty token is reported as a network error when the device is offline, and as an
        // invalid token otherwise.
        if (token.isEmpty()) {
            if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.appContext)) {
                reportError("Network error, Make failed. token null.", inputComponent, listener)
            } else {
                StatisticsManager.getInstance().onEvent("ServerApiFailed", "token_invalid")
                reportError("Make failed. token invalid.", inputComponent, listener)
            }
            return
        }
        // 单张二代不需要index处理
        if (!pollMakeResult(0, token, outputCfg, inputComponent, listener)) return
        if (listener.isCanceled()) {
            clearListener()
            return
        }
        // Pushes the display to the animator's ceiling before the download or text step.
        // progressListener is still set here unless the listener was cancelled.
        this.onValueChanged(98)
        dispatchResults(token, outputCfg, inputComponent, listener, modificationCollector) {
            finishProcessing()
        }
    }

    // 多张二代逻辑
    private fun processNew(inputComponent: T, inputBean: InputBean, listener: ComponentListener, modificationCollector: ModificationCollector) {
        // The count starts from zero so only this run's tasks decide when processing is finished.
        activeRequestCount.set(0)
        TaskExecutor.runOnUiThread {
            progressListener = listener
            fakeProgress.setup(0, 98, 60_000L, this)
            fakeProgress.start()
        }
        // Only the first task is launched. Each following task is started from the previous task's
        // completion callback in processAiTask, so tasks run one after another in list order.
        runBlocking {
            GlobalScope.launch {
                processAiTask(
                    0,
                    inputComponent, inputBean.aiTasks[0],
                    inputBean.aiTasks, listener, modificationCollector
                )
            }
        }

    }

    // 风格包多张处理
    private fun processMultiPath(
        inputComponent: T, inputMultiBeans: List<InputMultiBean>, listener: ComponentListener,
        modificationCollector: ModificationCollector
    ) {
        // Shares the count with every chain launched below, so finishProcessing runs when the last
        // chain across all entries completes.
        activeRequestCount.set(0)
        TaskExecutor.runOnUiThread { progressListener = listener
            fakeProgress.setup(0, 98, 60_000L, this)
            fakeProgress.start()
        }
        var isVaildInputMultiPath = false
        runBlocking {
            inputMultiBeans.forEach { inputMultiBean ->
                // 第一张photo已经下载过就不需要下载
                if (hasValidAiTasks(inputMultiBean) && !hasLoadedFirstTask(inputMultiBean)) {
                    isVaildInputMultiPath = true
                    GlobalScope.launch {
                        // The index is the entry's position in the list and is used only in error
                        // text. indexOf returns the first equal entry.
                        processAiTask(
                            inputMultiBeans.indexOf(inputMultiBean),
                            inputComponent, inputMultiBean.aiTasks[0],
                            inputMultiBean.aiTasks, listener, modificationCollector
                        )
                    }
                }

            }
        }
        // When every entry was skipped, no task will ever reach finishProcessing, so this method
        // finishes the step itself.
        if (!isVaildInputMultiPath) {
            finishProcessing()
        }
    }

    // 处理每个task
    private fun processAiTask(
        index: Int,
        inputComponent: T,
        task: InputMultiBean.AITask,
        tasks: List<InputMultiBean.AITask>?,
        listener: ComponentListener,
        modificationCollector: ModificationCollector
    ): Boolean {
        // The increment happens before any early return, so a failing task leaves the count above
        // zero until reportError resets it.
        activeRequestCount.incrementAndGet()
        val inputCfg = task.serverInputCfg.copy()
        if (inputCfg?.params == null || inputCfg.params.size <= 0) return false
        if (!prepareInputData(inputCfg, inputComponent, listener)) return false
        if (hasFileParam(inputCfg) && !uploadFileParams(inputCfg, inputComponent, listener)) return false
        if (listener.isCanceled()) {
            clearListener()
            return false
        }
        val outputCfg = task.serverOutputCfg.copy()
        // The AI type comes from the task's first input param, not from the InputBean, and it must
        // not be null.
        val token = requestApiToken(inputCfg.params[0]?.serverAiType!!, inputCfg, inputComponent, listener)
        if (token == null) return false
        if (token.isEmpty()) {
            if (!NetworkUtils.isNetworkAvailable(RuntimeInfo.appContext)) {
                reportError("Network error, Make failed. token null.", inputComponent, listener)
            } else {
                StatisticsManager.getInstance().onEvent("ServerApiFailed", "token_invalid")
                reportError("Make failed. token invalid.", inputComponent, listener)
            }
            return false
        }
        if (!pollMakeResult(index, token, outputCfg, inputComponent, listener)) return false
        if (listener.isCanceled()) {
            clearListener()
            return false
        }
        // 输入带有嵌套的serverInputCfg时，备份输出的localPath并改为嵌套输入的路径；否则恢复备份的路径
        if (inputCfg.params[0].serverInputCfg != null) {
            outputCfg.params.forEach { param ->
                param?.localPathCopy = param?.localPath
                param?.localPath = inputCfg.params[0].serverInputCfg.params[0].localPath
            }
        } else {
            outputCfg.params.forEach { param ->
                if (!param?.localPathCopy.isNullOrEmpty()) {
                    param?.localPath = param?.localPathCopy
                }
            }
        }
        // Runs only after results have been downloaded and applied. A failure inside
        // dispatchResults reports an error and never calls this block.
        dispatchResults(token, outputCfg, inputComponent, listener, modificationCollector) {
            if (tasks != null) {
                val taskIndex = tasks.indexOf(task)
                // Starts the next task in the list with the same photo index. Its increment
                // happens before this task's decrement below. tasks is null on a nested re-run, so
                // no chaining happens from there.
                if (taskIndex != -1 && taskIndex < tasks.size - 1) {
                    processAiTask(index, inputComponent, tasks[taskIndex + 1], tasks, listener, modificationCollector)
                }
            }
            activeRequestCount.decrementAndGet()
            // 输入带有嵌套的serverInputCfg时，需要再处理一次
            if (inputCfg.params[0].serverInputCfg != null) {
                val aiTask = task.copy()
                aiTask.serverInputCfg = inputCfg.params[0].serverInputCfg
                // A second pass with the nested config as input. It is not chained to further
                // tasks, and its own completion does the final count check.
                processAiTask(index, inputComponent, aiTask, null, listener, modificationCollector)
            } else if (activeRequestCount.get() == 0) {
                StatisticsManager.getInstance().onEvent("ServerApiSuccess", "ServerMultiRequestSuccess")
                finishProcessing()
            }

        }
        return true
    }

    /**
     * This rewrites params in place. Text params take the component's current text only when the
     * component is an InputStringComponent. File params get an absolute localPath, and processing
     * stops at the first file that does not exist.
     */
    private fun prepareInputData(inputCfg: ServerInputCfg, inputComponent: T, listener: ComponentListener): Boolean {
        for (param in inputCfg.params) {
            if (param.isTextType() && inputComponent is InputStringComponent) {
                // A text param on any other component type keeps its configured content.
                param.content = (inputComponent).getInputText()
                continue
            }
            if (param.isFileType()) {
                val path = resolveResPath(param.localPath)
                if (!File(path!!).exists()) {
                    LogFacade.debugDefault("InputServerAPIHandler", "prepareData() file not exist")
                    reportError("$path is not Exist, please check it.", inputComponent, listener)
                    return false
                }
                param.localPath = path
            }
        }
        return true
    }

    /**
     * 请求 api token
     */
    private fun requestApiToken(serverAiType: String, inputCfg: ServerInputCfg, inputComponent: T, listener: ComponentListener): String? {
        // A failed request is reported here and gives null. A null service or a missing token gives
        // an empty token, which the caller reports as an invalid token or a network error.
        val response = serverApiService?.requestApi(serverAiType, inputCfg) ?: return ""
        if (!response.isSuccess) {
            LogFacade.debugDefault("InputServerAPIHandler", "request() code=${response.code}, msg=${response.message}")
            reportError("Request error. ${response.message}(${response.code}).", inputComponent, listener)
            StatisticsManager.getInstance().onEvent("ServerApiFailed", "request_error_${response.code}")
            return null
        }
        if (response.data == null) {
            LogFacade.debugDefault("InputServerAPIHandler", "request() res.data == null")
            reportError("Network error. ${response.message}(${response.code}).", inputComponent, listener)
            StatisticsManager.getInstance().onEvent("ServerApiFailed", "request_data_null_${response.code}")
            return null
        }
        // A successful reply with a null token becomes "", which the caller reports as an invalid
        // token or, when offline, as a network error.
        return response.data.token ?: ""
    }

    /**
     * 轮询获取make结果
     * @param index 处理到第几张图，用于错误信息
     */
    private fun pollMakeResult(index: Int, token: String, outputCfg: ServerOutputCfg, inputComponent: T, listener: ComponentListener): Boolean {
        // Blocks the calling thread until a final answer arrives or the listener is cancelled. For
        // example, a ready reply with retryAfter of 3 sleeps 3000 ms and queries again with the
        // same token.
        while (!listener.isCanceled()) {
            LogFacade.info("InputServerAPIHandler", "loop request.")
            val response = serverApiService?.query(token) ?: return false
            val retryAfterSec = response.retryAfter()
            if (response.isReady) {
                // Results are applied only when the reply is ready, successful and asks for no
                // further wait.
                if (response.isSuccess && retryAfterSec <= 0) {
                    return applyMakeResults(outputCfg, inputComponent, listener, response.result.data.params)
                } else if (retryAfterSec > 0) {
                    SystemClock.sleep(retryAfterSec * 1000L)
                    continue
                }
            }
            // Any other reply ends the loop with an error that names the photo as index + 1, so
            // index 0 reads "Photo 1".
            LogFacade.debugDefault("InputServerAPIHandler", "Make failed. ${response.message}(${response.code}).")
            reportError("Photo ${index + 1} : ${response.message}", inputComponent, listener)
            StatisticsManager.getInstance().onEvent("ServerApiFailed", "query_result_${response.code}")
            return false
        }
        // Reached only after cancellation. Progress is stopped but no error is reported.
        if (listener.isCanceled()) {
            clearListener()
        }
        return false
    }

    /**
     * 存下获取的make结果
     */
    private fun applyMakeResults(cfg: ServerOutputCfg, inputComponent: T, listener: ComponentListener, items: List<QueryResponse.MakeItem>): Boolean {
        // Each output param takes the value from the first matching item and then stops searching.
        // With exactly one output param, any item matches whatever its name; with several, names
        // are compared ignoring case. The first matching item that is not successful aborts the
        // whole result. A param with no matching item keeps its old value.
        cfg.params.forEach { param ->
            for (item in items) {
                // 合成逻辑。 判断item的name是否等于param的name
                if (cfg.params.size == 1 || param.name.equals(item.name, true)) {
                    if (item.isSuccess()) {
                        if (param.isTextType()) {
                            // Text results become the param content and are used later by
                            // updateText. File results are URLs that dispatchResults downloads.
                            param.content = item.value
                        } else if (param.isFileType()) {
                            param.remoteUrl = item.value
                        }
                        break
                    } else {
                        LogFacade.debugDefault("InputServerAPIHandler", "Make failed. makeCode=${item.code}")
                        reportError("Make Failed(${item.code})", inputComponent, listener)
                        StatisticsManager.getInstance().onEvent("ServerApiFailed", "make_code_${item.code}")
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * 后台处理完的对应结果进行返回操作
     */
    private fun dispatchResults(
        token: String, cfg: ServerOutputCfg, inputComponent: T, listener: ComponentListener,
        modificationCollector: ModificationCollector, applyResultSuccessCallback: () -> Unit
    ) {
        // file（图片 and 视频）走下载逻辑  text（文字） 走脚本逻辑
        val localPaths = ArrayList<String?>()
        val urls = ArrayList<String>()
        val textParams = ArrayList<ServerOutputCfg.Param>()
        cfg.params.forEach { param ->
            if (param.isFileType()) {
                localPaths.add(resolveResPath(param.localPath))
                urls.add(param.remoteUrl)
            } else if (param.isTextType()) {
                textParams.add(param)
            }
        }
        // Files are always handled first. The download callback calls updateText afterwards, so
        // text results are applied in both branches.
        if (localPaths.size > 0) {
            downloadAndApplyFiles(token, localPaths, urls, textParams, inputComponent, listener, modificationCollector, applyResultSuccessCallback)
        } else {
            updateText(textParams, inputComponent, listener, modificationCollector, applyResultSuccessCallback)
        }
    }

    /**
     * Used for success and for the no-work case. It silences the progress listener, cancels the
     * animator on the UI thread and calls the base class finish().
     */
    private fun finishProcessing() {
        progressListener = null
        onValueChanged(100)
        TaskExecutor.runOnUiThread { fakeProgress.cancel() }
        finish()
    }

    /**
     * 下载file(图片 and 视频)和应用
     */
    private fun downloadAndApplyFiles(
        token: String, localPaths: List<String?>, urls: List<String>, textParams: List<ServerOutputCfg.Param>,
        inputComponent: T, listener: ComponentListener, modificationCollector: ModificationCollector,
        applyResultSuccessCallback: () -> Unit
    ) {
        // Each file is downloaded to its target path plus the suffix and renamed later, so a
        // failed download leaves the existing file in place. For example, a.mp4 is fetched to
        // a.mp4_wtptmp.
        val tmpLocalPaths = ArrayList<String>()
        localPaths.forEach {
            tmpLocalPaths.add("${it}_wtptmp")
        }
        urls.forEach {
            LogFacade.info("InputServerAPIHandler", "download url : $it")
        }
        // Returns before the download ends. The callback continues the flow or reports the
        // failure.
        Downloader.download(
            token, urls, tmpLocalPaths,
            FileDownloadCallback(
                listener = listener,
                handler = this,
                tmpLocalPaths = tmpLocalPaths,
                modificationCollector = modificationCollector,
                textParams = textParams,
                inputComponent = inputComponent,
                applyResultSuccessCallback = applyResultSuccessCallback,
                urls = urls,
                token = token,
                localPaths = localPaths
            )
        )
    }

    /**
     * Applies each text result to its effect file in list order and calls
     * applyResultSuccessCallback only if all of them succeed. An empty list succeeds at once. The
     * first missing content, missing effectPath or keys, unreadable file or failed replacement
     * reports an error and stops.
     */
    fun updateText(
        textParams: List<ServerOutputCfg.Param>,
        inputComponent: T, listener: ComponentListener, modificationCollector: ModificationCollector,
        applyResultSuccessCallback: () -> Unit
    ) {
        if (listener.isCanceled()) {
            clearListener()
            LogFacade.info("InputServerAPIHandler", "updateText() failed and listener is canceled! ")
            return
        }
        if (textParams.isEmpty()) {
            applyResultSuccessCallback.invoke()
            return
        } else {
            for (textParam in textParams) {
                if (textParam.content == null) {
                    LogFacade.debugDefault("InputServerAPIHandler", "param.content == null")
                    reportError("content is null", inputComponent, listener)
                    return
                } else if (textParam.effectPath != null && textParam.keys != null && textParam.keys.size > 0) {
                    val effectPath = resolveResPath(textParam.effectPath)
                    val json: String?
                    try {
                        json = File(effectPath!!).readText()
                    } catch (e: Exception) {
                        LogFacade.debugDefault("InputServerAPIHandler", textParam.effectPath + " can not convert to json")
                        val error = context.getString(R.string.video_editor_read_file_error)
                        reportError(error, inputComponent, listener)
                        return
                    }
                    var inputText = textParam.content
                    // Wrapping is used only when multiline is 1 and the text is longer than
                    // autoWrapLength. For example, a 14-character text with autoWrapLength 10 is
                    // wrapped, while a 10-character text is not.
                    if (textParam.multiline == 1 && textParam.content.length > textParam.autoWrapLength) {
                        inputText = TextWrapUtils.wrapText(textParam.content, textParam.autoWrapLength)
                    }
                    try {
                        val gson = Gson()
                        val parser = JsonParser()
                        // The keys list is turned into a JSON array so TextReplacer can find in
                        // the parsed effect JSON the fields that receive the text.
                        val gObject = parser.parse(gson.toJson(textParam.keys, MutableList::class.java)).asJsonArray
                        val newFile = TextReplacer.replaceText(inputText, parser.parse(json), gObject)
                        val oldFile = File(effectPath)
                        // The effect file is overwritten in place, and the collector records the
                        // same path as both source and target.
                        oldFile.writeText(gson.toJson(newFile))
                        modificationCollector.addPathModification(effectPath, effectPath)
                    } catch (e: Exception) {
                        ServiceLocator.getInstance().exceptionReporter.report(e)
                        val error = context.getString(R.string.video_editor_replace_word_fail)
                        reportError(error, inputComponent, listener)
                        return
                    }
                } else {
                    LogFacade.debugDefault("InputServerAPIHandler", "effectPath=" + textParam.effectPath)
                    LogFacade.debugDefault("InputServerAPIHandler", "keysSize=" + (textParam.keys?.size ?: 0))
                    reportError("Params error.", inputComponent, listener)
                    return
                }
            }
        }
        applyResultSuccessCallback.invoke()
    }

    /**
     * Called by the animator and directly by processOld and finishProcessing. It has no effect
     * once progressListener is null.
     */
    override fun onValueChanged(value: Int) {
        LogFacade.info("InputServerAPIHandler", "onUpdate $value")
        progressListener?.onProgress(value)
    }

    /**
     * 清理进度监听
     */
    private fun clearListener() {
        this.progressListener = null
        TaskExecutor.runOnUiThread { fakeProgress.cancel() }
    }

    // 判断input中是否有文件类型参数
    private fun hasFileParam(inputCfg: ServerInputCfg): Boolean {
        // True if at least one param is a file. processOld and processAiTask skip uploading when
        // there is none.
        for (param in inputCfg.params) {
            if (param.isFileType()) {
                return true
            }
        }
        return false
    }

    /**
     * Only multiPath tasks are reset, and only their first input param: the path, size and MD5 are
     * cleared and hadLoaded is set to false, so hasLoadedFirstTask returns false for them
     * afterwards.
     */
    private fun resetInputState(inputComponent: T?) {
        if (inputComponent == null) return
        if (inputComponent.inputBean == null) return
        val input = inputComponent.inputBean ?: return
        val multiPath = input.multiPath ?: return
        val iterator: Iterator<InputMultiBean?> = multiPath.iterator()
        while (iterator.hasNext()) {
            val multiBean = iterator.next() ?: continue
            val aiTasks = multiBean.aiTasks ?: continue
            for (task in aiTasks) {
                task?.serverInputCfg?.params?.get(0)?.let { it.inputFilePath = "" }
                task?.serverInputCfg?.params?.get(0)?.let { it.inputFileSize = 0L }
                task?.serverInputCfg?.params?.get(0)?.let { it.hadLoaded = false }
                task?.serverInputCfg?.params?.get(0)?.let { it.inputFileMD5 = "" }
            }
        }
    }

    /**
     * Holds everything needed to finish the download flow, or to restart it through RetryCallback
     * after a failure.
     */
    private class FileDownloadCallback<T : BaseInputComponent<*>>(
        private val listener: ComponentListener,
        private val handler: InputServerAPIHandler<T>,
        private val tmpLocalPaths: List<String>,
        private val modificationCollector: ModificationCollector,
        private val textParams: List<ServerOutputCfg.Param>,
        private val inputComponent: T,
        private val applyResultSuccessCallback: () -> Unit,
        private val urls: List<String>,
        private val token: String,
        private val localPaths: List<String?>
    ) : DownloadCallback<DownloadResult> {
        /**
         * Cancellation after a successful download stops progress and leaves the temp files
         * unrenamed.
         */
        override fun onSuccess(tag: Any, result: DownloadResult) {
            if (listener.isCanceled()) {
                handler.clearListener()
                LogFacade.info("InputServerAPIHandler", "downloadAndCacheFile() success, but listener is canceled! ")
                return
            }
            LogFacade.info("InputServerAPIHandler", "downloadAndCacheFile() success.")
            // The renames and the text step run on a background task instead of the download
            // callback's thread.
            TaskExecutor.execute {
                for (tmpLocalPath in tmpLocalPaths) {
                    val tmp = File(tmpLocalPath)
                    // Removes the temp suffix to get the target path back. An existing target is
                    // deleted so renameTo can replace it.
                    val localPath = tmpLocalPath.substring(0, tmpLocalPath.indexOf("_wtptmp"))
                    val target = File(localPath)
                    if (tmp.exists()) {
                        if (target.exists()) {
                            target.delete()
                        }
                        tmp.renameTo(target)
                    }
                    // Recorded for every path, even when no temp file exists for it.
                    modificationCollector.addFileModification(target, target)
                }
                handler.updateText(textParams, inputComponent, listener, modificationCollector, applyResultSuccessCallback)
            }
        }

        override fun onFailure(tag: Any, result: DownloadResult) {
            if (listener.isCanceled()) {
                handler.clearListener()
                LogFacade.info("InputServerAPIHandler", "downloadAndCacheFile() failed and listener is canceled! ")
                return
            }
            for (url in urls) {
                LogFacade.info("InputServerAPIHandler", "download url : $url")
            }
            // The download is cancelled by its tag before the error is reported. The retry hook
            // passed to reportError restarts the whole download with the same token, URLs and
            // paths.
            Downloader.cancel(tag)
            LogFacade.errorWithCause("InputServerAPIHandler", "downloadAndCacheFile() failed. " + result.error.message, result.error)
            StatisticsManager.getInstance().onEvent("ServerApiFailed", "network_" + result.error.javaClass.name)
            handler.reportError(
                "Network error, download failed.",
                inputComponent,
                listener,
                RetryCallback(handler, token, localPaths, urls, textParams, inputComponent, listener, modificationCollector, applyResultSuccessCallback)
            )
        }

        private class RetryCallback<T : BaseInputComponent<*>>(
            private val handler: InputServerAPIHandler<T>,
            private val token: String,
            private val localPaths: List<String?>,
            private val urls: List<String>,
            private val textParams: List<ServerOutputCfg.Param>,
            private val inputComponent: T,
            private val listener: ComponentListener,
            private val modificationCollector: ModificationCollector,
            private val applyResultSuccessCallback: () -> Unit
        ) : RetryListener {
            /**
             * Starts a new download with the same lists, which writes to fresh temp paths and
             * calls back into the same flow.
             */
            override fun onRetry() {
                handler.downloadAndApplyFiles(token, localPaths, urls, textParams, inputComponent, listener, modificationCollector, applyResultSuccessCallback)
            }

        }
    }

    companion object
}
