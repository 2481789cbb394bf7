package com.ai.material.pro.ui.panel.download

/**
 * Progress of a download in [ProDownloadService]: [ext] is the download's tag, [task] the task (or
 * the task list of a multi-file download).
 */
interface ProDownloadListener<T> {
    fun onStart(ext: Any?, task: T?)

    /** [percent] from 0 to 1. */
    fun onLoading(ext: Any?, task: T?, percent: Float)

    fun onFailure(ext: Any?, task: T?, e: Throwable?)

    fun onSuccess(ext: Any?, task: T?)
}
