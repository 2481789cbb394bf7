/*
 * Keeps transfer tasks in a map keyed by URL and sends each task to the download or upload manager
 * according to its type. Events from both managers, and the results of this class's own actions,
 * reach the listener through notifyStatus as status codes. createTask adds a URL to the map and
 * calls ProcessCallback.onTaskStart the first time it sees that URL. removeTask calls onTaskEnd
 * and drops the entry, so the process counts tasks only while they are in the map. Pause, resume
 * and cancel act only on tasks already in the map.
 */
package tv.athena.filetransfer.impl.download

import app.log2.LogFacade
import transfer.FileTransferTask
import transferapi.DownloadCallback
import transferapi.FileTransferApi
import transferapi.ProcessCallback
import transferapi.TransferListener
import upload.UploadRequestManager

internal class FileTransferCenter(
    private val callBack: ProcessCallback,
    private val listener: TransferListener
) : FileTransferApi {
    /**
     * There is one entry per URL. A repeated createTask for the same URL starts the task object it
     * is given, but the map keeps the first object.
     */
    private val tasks = mutableMapOf<String, FileTransferTask>()

    /**
     * Both managers share this callback, so progress, success and error from either one are
     * reported as 1005, 1006 and 1007 for the task's URL.
     */
    private val taskCallback = object : DownloadCallback {
        override fun onProgress(url: String, i: Int) {
            notifyStatus(url, 1005, i)
        }

        override fun onSuccess(url: String, response: String) {
            notifyStatus(url, 1006, response)
        }

        override fun onError(url: String, error: String) {
            notifyStatus(url, 1007, error)
        }
    }

    private val downloadManager: DownloadRequestManager? = DownloadRequestManager(taskCallback)

    private val uploadManager: UploadRequestManager? = UploadRequestManager(taskCallback)

    // 任务类型：2001 下载，2002 上传
    override fun cancelTask(url: String) {
        var success: Boolean = false
        val task = tasks[url]
        // Cancelling a download also goes through removeTask with removeFile true, which deletes
        // the file and calls onTaskEnd. An unknown URL still gets a 1004 report with false.
        if (task != null && task.type == 2001) {
            success = downloadManager?.cancel(task) == true
            removeTask(task.url, true)
        } else if (task != null && task.type == 2002) {
            uploadManager?.cancel(url)
        }

        notifyStatus(url, 1004, success)
    }

    override fun resumeTask(url: String) {
        val task = tasks[url]
        if (task == null) {
            notifyStatus(url, 1007, "任务不存在,无法继续执行任务，请尝试开始任务。")
        } else {
            // Runs createTask again. The URL is already in the map, so onTaskStart is not called a
            // second time and the active count does not go up twice.
            createTask(task)
        }
    }

    override fun createTask(task: FileTransferTask) {
        LogFacade.info("FileTransferCenter", "createTask ....")
        // Only the first registration of a URL counts as a start. This pairs with the single
        // onTaskEnd in removeTask.
        if (tasks[task.url] == null) {
            callBack.onTaskStart()
            tasks[task.url] = task
        }
        // An unknown type gives false and is reported as 1001 with false, and the task stays in
        // the map.
        val success = when (task.type) {
            2001 -> {
                LogFacade.info("FileTransferCenter", "download  start ....")
                downloadManager?.start(task) == true
            }
            2002 -> {
                uploadManager?.start(task) == true
            }
            else -> {
                false
            }
        }
        notifyStatus(task.url, 1001, success)
    }

    override fun removeTask(url: String, removeFile: Boolean) {
        val task = tasks[url]
        if (task != null) {
            callBack.onTaskEnd()
            // The path and name are read from the stored task's downloadInfo. Either one is null
            // when that info is missing.
            if (removeFile) downloadManager?.deleteFile(tasks[url]?.downloadInfo?.filePath, tasks[url]?.downloadInfo?.fileName)
            tasks.remove(url)
        }
    }

    override fun pauseTask(url: String) {
        val task = tasks[url]
        var success = false
        // Only download tasks whose downloadInfo has isContinuing set are paused. Their request is
        // cancelled, but they stay in the map with status 1003, so resumeTask can start them
        // again. Any other task falls through to cancelTask and is reported as 1004.
        if (task != null && task.type == 2001 && task.downloadInfo?.isContinuing == true) {
            LogFacade.info("FileTransferCenter", "暂停任务")
            success = downloadManager?.cancel(task) == true
            task.status = 1003
            notifyStatus(url, 1003, success)
        } else {
            LogFacade.info("FileTransferCenter", "上传或者不支持断点续传任务只能取消")
            cancelTask(url)
        }
    }

    /**
     * 状态码：1001 开始，1003 暂停，1004 取消，1005 进度，1006 成功，1007 失败。
     */
    private fun notifyStatus(url: String, status: Int, value: Any) {
        listener.onStatusChanged(url, status, value)
    }
}
