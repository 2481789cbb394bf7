/*
 * Turns a picked input image into a server-styled image and writes it to the resource file named
 * by the bean's serverPath. process checks that the bean has both a server style and a server
 * path, then uploadAndFetchImage uploads the image, asks the server to make the styled image,
 * polls its state and downloads the result URL. While these blocking calls run, an
 * IntValueAnimator on the main thread pushes fake progress through onValueChanged to
 * progressListener. progressListener is shared state: it is set when the upload starts and cleared
 * by cancelProcess, notifyError and finishUpload. Cancellation is checked after every blocking
 * call, and success ends in finish().
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.webkit.URLUtil
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.storage.downloader.DownloadCallback
import com.dralavo.storage.downloader.DownloadFileResult
import com.dralavo.storage.downloader.Downloader
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.serviceimage.ServerImageData
import com.yy.bi.videoeditor.serviceimage.ServerImageService
import com.yy.bi.videoeditor.utils.FileUtil2
import com.yy.bi.videoeditor.utils.IntValueAnimator
import app.log2.LogFacade
import tv.athena.util.NetworkUtils
import java.io.File

/**
 * 提供将输入图片上传到服务器获得风格化图片的后台能力
 */
class InputServerImageHandler(
        private val context: Context,
        inputResourcePath: String
) : ChainedComponentHandler<InputImageComponent>(), IntValueAnimator.ValueListener {

    companion object {
        private const val TAG = "InputServerImageHandler"
    }

    private val resourcePath: String = inputResourcePath

    /**
     * Created on first access; every use of it in this class runs inside runOnMainThread.
     */
    val fakeProgress by lazy { IntValueAnimator() }

    /**
     * May be null; then process skips all server work and calls finish().
     */
    private val serverImageService: ServerImageService? =
            ServiceLocator.getInstance().getServerImageService()

    /**
     * Receives progress and errors for the run in progress; null before a run and after it ends,
     * so later calls through it do nothing.
     */
    var progressListener: ComponentListener? = null

    /**
     * 虚拟进度
     */
    override fun onValueChanged(progress: Int) {
        // Called with the animator's ticks and once with 100 from finishUpload.
        LogFacade.info(TAG, "onUpdate $progress")
        progressListener?.onProgress(progress)
    }

    /**
     * Resolves path against resourcePath; the result is force-unwrapped in process, so a null here
     * throws there.
     */
    fun resolveResPath(path: String?): String? = VideoEditOptions.getResAbsolutePath(resourcePath, path)

    override fun process(
            inputComponent: InputImageComponent,
            listener: ComponentListener,
            modificationCollector: ModificationCollector
    ) {
        val inputBean = inputComponent.inputBean
        // Server work needs the service plus a non-empty serverStyle and serverPath; otherwise the
        // image is passed over with finish().
        if (serverImageService != null && needServerImage(inputBean)) {
            LogFacade.info(TAG, "handleBySelf() needServerImage.")
            // No picked image is skipped, as InputImageHandler does.
            val path = inputComponent.imageUri?.path ?: run { finish(); return }
            val inputImageFile = File(path)
            // A missing input file is reported to the listener as an error, without finish().
            if (!FileUtil2.isFileExists(inputImageFile)) {
                LogFacade.fatal(TAG, "handleBySelf() inputImageFile=$inputImageFile")
                LogFacade.fatal(TAG, "handleBySelf() mService=$serverImageService")
                listener.onError(inputComponent, VideoEditException("Input image not exist", "Input image not exist"), null)
                return
            }
            val resolveResPath = resolveResPath(inputBean.serverPath)
            // Download target for the styled image.
            val resultImageFile = File(resolveResPath!!)

            // 处理图片
            uploadAndFetchImage(inputImageFile, resultImageFile, inputComponent, listener)
        } else {
            finish()
            LogFacade.info(TAG, "handleBySelf() no need server image.")
        }
    }

    /**
     * 判断是否需要调用服务器接口获取图片
     * @params InputBean
     */
    private fun needServerImage(inputBean: InputBean): Boolean {
        LogFacade.info(TAG, "serverStyle=" + inputBean.serverStyle + ", serverPath=" + inputBean.serverPath)
        // TextUtils.isEmpty treats null and "" alike, so a bean with only one of the two fields
        // set needs no server image.
        return !TextUtils.isEmpty(inputBean.serverStyle) && !TextUtils.isEmpty(inputBean.serverPath)
    }

    /**
     * 取消处理过程
     */
    private fun cancelProcess() {
        // Clears the listener before stopping the animator, so a cancelled run gets neither
        // onError nor finish().
        progressListener = null
        ThreadUtils.runOnMainThread {
            fakeProgress.cancel()
        }
    }

    /**
     * 通知调用方出错
     */
    private fun notifyError(message: String, inputComponent: InputImageComponent, retryListener: RetryListener? = null) {
        LogFacade.info(TAG, "materialId" + inputComponent.materialId)
        LogFacade.info(TAG, "materialName" + inputComponent.materialName)
        LogFacade.info(TAG, "onError() $message")
        // Reports to progressListener, not to the listener given to process; once cleared, any
        // later notifyError for the same run reports nothing.
        progressListener?.onError(inputComponent, VideoEditException(message, message), retryListener)
        progressListener = null
        ThreadUtils.runOnMainThread {
            fakeProgress.cancel()
        }
    }

    /**
     * 上传服务器获取成功，处理结束
     */
    private fun finishUpload() {
        progressListener = null
        onValueChanged(100)
        ThreadUtils.runOnMainThread {
            fakeProgress.cancel()
        }
        finish()
    }

    /**
     * 图片下载回调
     */
    class ImageDownloadCallback(
            private val listener: ComponentListener,
            private val handler: InputServerImageHandler,
            private val file: File,
            private val component: InputImageComponent
    ) : DownloadCallback<DownloadFileResult> {

        /**
         * Releases the download tag first on both paths; a cancelled listener takes precedence
         * over a successful download.
         */
        override fun onSuccess(tag: Any, result: DownloadFileResult) {
            Downloader.release(tag)
            if (listener.isCanceled()) {
                LogFacade.info(TAG, "process() download image success, but listener is canceled! ")
                handler.cancelProcess()
                return
            }
            // Success is accepted only if the target file now exists on disk; otherwise it is
            // turned into an error.
            if (file.exists()) {
                LogFacade.info(TAG, "process() download image success.")

                ServiceLocator.getInstance().getStatisticsService().onEvent("ServerImageHandlerSuccess")

                handler.finishUpload()
            } else {
                LogFacade.info(TAG, "process() download image not exist.")

                handler.notifyError("image not exist", component)
            }
        }

        override fun onFailure(tag: Any, result: DownloadFileResult) {
            Downloader.release(tag)
            LogFacade.infoFormat(TAG, "process() download image failed.", result.error)

            ServiceLocator.getInstance().getStatisticsService().onEvent("ServerImageHandlerFailed", "下载图片失败")

            ServiceLocator.getInstance().getStatisticsService().onEvent("ServerImageHandlerDownloadResult",
                    result.error.let { if (it == null) "未知错误" else it.message })

            handler.notifyError("Failed to download image from server", component)
        }
    }

    /**
     * 上传图片到服务器处理，并下载得到的结果
     */
    private fun uploadAndFetchImage(
            imageFile: File,
            file: File,
            component: InputImageComponent,
            listener: ComponentListener
    ) {
        LogFacade.info(TAG, "process() uploadImage start.")
        // Set before any network call so that cancelProcess and notifyError act on this run's
        // listener.
        progressListener = listener

        // The animator is always set up, started and cancelled on the main thread, while uploadAndFetchImage
        // itself blocks with network calls and sleep.
        ThreadUtils.runOnMainThread {
            // The animator gets the range 0 to 98, 60 * 1000 ms and this handler as listener; 100
            // is sent only by finishUpload.
            fakeProgress.setup(0, 98, 60 * 1000, this)
            fakeProgress.start()
        }

        // Blocking upload; a null result or anything that is not an http or https URL counts as a
        // failed upload.
        val accessPath = serverImageService!!.uploadImage(imageFile)
        if (listener.isCanceled()) {
            LogFacade.info(TAG, "process() cancel after uploadImage")
            cancelProcess()
            return
        }
        if (accessPath == null || !URLUtil.isNetworkUrl(accessPath)) {

            ServiceLocator.getInstance().getStatisticsService().onEvent("ServerImageHandlerFailed", "上传图片失败")

            // Network availability only picks which message is reported; both cases fail the run.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                LogFacade.fatal(TAG, "process() Upload image failed! Network is not available.")

                notifyError("Upload image failed! Network is unavailable.", component)
            } else {
                LogFacade.fatal(TAG, "process() Upload image failed! Network is available.")

                notifyError("Upload image failed.", component)
            }
            return
        }

        LogFacade.info(TAG, "process() makeImageByServer start." + accessPath)
        // The returned code is the key for every state query in the loop below.
        val makeCode = serverImageService!!.makeImageByServer(accessPath, component.inputBean.serverStyle)
        if (listener.isCanceled()) {
            LogFacade.info(TAG, "process() cancel after makeImageByServer")
            cancelProcess()
            return
        }
        if (makeCode == null) {
            ServiceLocator.getInstance().getStatisticsService().onEvent("ServerImageHandlerFailed", "获取token失败")

            LogFacade.info(TAG, "process() Failed to get image from server!")

            notifyError("Failed to get image from server", component)
            return
        }

        LogFacade.info(TAG, "process() queryServerImageState start.")
        // The 60 s budget is measured from here, not from the start of the upload.
        val pollStartTime = System.currentTimeMillis()
        var result: ServerImageData.StateResult? = null
        var count = 1
        var isTimeout = false
        do {
            LogFacade.info(TAG, "process() queryServerImageState count=${count++}")
            if (listener.isCanceled()) {
                LogFacade.info(TAG, "process() queryServerImageState is canceled")
                cancelProcess()
                return
            }
            // 调用耗时比较长，超时处理放到之后判断
            result = serverImageService!!.queryServerImageState(makeCode)
            if (listener.isCanceled()) {
                LogFacade.info(TAG, "process() queryServerImageState is canceled")
                cancelProcess()
                return
            }
            // Keep polling every 3 s while the 60 s budget since pollStartTime is unspent and the state is
            // missing or still code 0. The budget is checked only after the blocking query
            // returns, so one slow query can push the total past 60 s.
            if (System.currentTimeMillis() - pollStartTime < 60 * 1000 && (result == null || result.code == 0)) {
                SystemClock.sleep(3000)

                continue
            }

            // Example: a query at 58 s returns code 0, so the loop sleeps 3 s; the next query at
            // 61 s returns code 0 again, so isTimeout becomes true. A code 2 at any time breaks
            // out with isTimeout false and goes to the error branch.
            isTimeout = result == null || result.code == 0
            break
        } while (true)
        if (isTimeout) {
            //大于60s或者queryServerImageState接口异常
            ServiceLocator.getInstance().getStatisticsService().onEvent("ServerImageHandlerFailed", "超时")

            LogFacade.info(TAG, "process() queryServerImageState timeout and abort")
            notifyError("Get image from server timeout", component)
            return
        }
        if (result != null) {
            // Code 1 means the image is ready; it must come with an http or https URL to be
            // downloaded.
            if (result.code == 1) {
                if (!URLUtil.isNetworkUrl(result.url)) {
                    ServiceLocator.getInstance().getStatisticsService().onEvent("ServerImageHandlerFailed", "url不正确")

                    val msg = "Get empty image url from server."
                    LogFacade.info(TAG, "process() queryServerImageState $msg")

                    notifyError(msg, component)
                } else {
                    LogFacade.info(TAG, "process() result $result")
                    Downloader.init(context)
                    // The state result itself serves as the download tag, which the callback
                    // releases.
                    Downloader.download(result,
                            result.url, file.absolutePath,
                            ImageDownloadCallback(listener, this, file, component))
                }
            } else {
                // Example: code 3 gives "Get image from server failed." followed by
                // getMsgByCode(3) and "(3)".
                val msg = "Get image from server failed.${serverImageService!!.getMsgByCode(result.code)}(${result.code})"
                ServiceLocator.getInstance().getStatisticsService().onEvent("ServerImageHandlerFailed", "错误码${result.code}")

                LogFacade.info(TAG, "process() queryServerImageState failed makeCode=${result.code}")

                notifyError(msg, component)
            }
        }
    }
}
