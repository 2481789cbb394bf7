package tv.athena.filetransfer.impl.download

import app.log2.LogFacade
import com.yy.mobile.http.download.DownloadMgr
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import transfer.FileTransferTask
import transferapi.DownloadCallback

/**
 * Runs the service's download tasks on [DownloadMgr]'s queue. A stopped download leaves its partial
 * file, so starting the same task again resumes it.
 */
internal class DownloadRequestManager(private val callback: DownloadCallback) {

    private val running = ConcurrentHashMap<String, Disposable>()

    /** @return false when the task has no download info or is already running */
    fun start(task: FileTransferTask): Boolean {
        val info = task.downloadInfo ?: return false
        if (running.containsKey(task.url)) {
            return false
        }
        val target = File(info.filePath, info.fileName)
        val url = task.url
        DownloadMgr.getIns().downloadWithProgress(info.url, target.path)
            // Registered before the queue starts the download, so a quick end finds the entry.
            .doOnSubscribe { running[url] = it }
            .subscribe({ state ->
                if (state.mIsDone) {
                    running.remove(url)
                    callback.onSuccess(url, target.path)
                } else {
                    callback.onProgress(url, state.mProgress)
                }
            }, { e ->
                running.remove(url)
                LogFacade.info(TAG, "download failed $url: $e")
                callback.onError(url, e.message ?: e.toString())
            })
        return true
    }

    /** @return false when the task was not running */
    fun cancel(task: FileTransferTask): Boolean {
        val disposable = running.remove(task.url) ?: return false
        disposable.dispose()
        return true
    }

    /** Deletes the file and the partial file the queue writes beside it. */
    fun deleteFile(filePath: String?, fileName: String?) {
        if (filePath == null || fileName == null) {
            return
        }
        val file = File(filePath, fileName)
        file.delete()
        File(file.parentFile, file.name + "_tmp").delete()
    }

    companion object {
        private const val TAG = "DownloadRequestManager"
    }
}
