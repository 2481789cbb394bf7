/*
 * Callback contract for input-component handlers: it receives start, progress, cancellation,
 * success and failure events, with onSuccess carrying the handler and collector, and onError an
 * exception plus an optional RetryListener.
 */
package com.ai.material.videoeditor3.ui.component

import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.VideoEditException

interface ComponentListener {
    fun onStart()

    fun onSuccess(
        component: BaseInputComponent<*>,
        chainedHandler: ChainedComponentHandler<*>,
        modificationCollector: ModificationCollector
    )

    fun onError(
        component: BaseInputComponent<*>,
        error: VideoEditException,
        retryListener: RetryListener?
    )

    fun isCanceled(): Boolean
    fun onCancel()
    fun onProgress(progress: Int)
}
