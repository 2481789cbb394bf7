/*
 * Declares the download contract: single tasks report to registered listeners, batches report to
 * the listener passed in, and both return the tag that isDownloading and cancel take.
 */
package com.dralavo.templatemaker.download

import app.template.download.BaseDownloadTask
import app.template.download.DownloadListener
import tv.athena.annotation.ProguardKeepClass

@ProguardKeepClass
interface ComponentDownloadService {

    fun startTask(task: BaseDownloadTask<*>): String

    fun startTask(taskList: List<BaseDownloadTask<*>>,
                  multiComponentListener: DownloadListener<List<BaseDownloadTask<*>>>): String

    fun isDownloading(downloadTag: String) : Boolean

    fun cancel(downloadTag: String)

    fun cancelAllTask()

    fun register(componentListener: DownloadListener<BaseDownloadTask<*>>)

    fun unRegister(componentListener: DownloadListener<BaseDownloadTask<*>>)

    /**
     * Only builds a file path string under the default root from the type, timestamp and url.
     */
    fun createPath(timestamp: Long, type: String, url: String): String

    fun setDefaultSaveRootPath(rootPath : String?)

    fun getDefaultSaveRootPath(): String?

}
