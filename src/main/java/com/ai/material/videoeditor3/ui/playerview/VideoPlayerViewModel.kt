/*
 * Wraps a SkyExporter around a timeline and relays its progress, completion and errors to an
 * ExportCallback. exporter and callback hold the one running export. exportVideo cancels any
 * earlier export before starting, finished clears the fields when the export they belong to ends,
 * and cancelExport or onCleared stop it and report onCancelExport.
 */
package com.ai.material.videoeditor3.ui.playerview

import androidx.lifecycle.ViewModel
import app.log2.LogFacade
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyExporter
import com.yy.skymedia.SkyTimeline
import export.ExportCallback
import java.io.File

/**
 * Runs the export of the player's timeline; one export at a time.
 */
class VideoPlayerViewModel : ViewModel() {

    private var exporter: SkyExporter? = null
    private var callback: ExportCallback? = null

    /**
     * A running export is cancelled first. isTestExport only goes to the log.
     */
    fun exportVideo(
        timeline: SkyTimeline,
        file: File,
        encodingParams: SkyEncodingParams,
        isTestExport: Boolean,
        exportCallback: ExportCallback?
    ) {
        cancelExport()
        LogFacade.info(TAG, "exportVideo() ${file.absolutePath}, isTestExport=$isTestExport")
        file.parentFile?.mkdirs()
        val exporter = SkyExporter(timeline, file.absolutePath, encodingParams)
        this.exporter = exporter
        this.callback = exportCallback
        exporter.setListener(object : SkyExporter.Listener {
            override fun onProgress(progress: Double) {
                // Scaled by 100 and truncated, e.g. 0.456 gives 45.6, reported as 45.
                exportCallback?.onProgress((progress * 100).toInt())
            }

            override fun onComplete() {
                // finished runs before onSuccess, so a callback that starts a new export from
                // onSuccess is not cleared afterwards.
                finished(exporter)
                exportCallback?.onSuccess(file)
            }

            override fun onError(code: Int, message: String) {
                finished(exporter)
                exportCallback?.onError(code, message)
            }
        })
        // onPreExport is called after the listener is set and before start(), so it precedes every
        // progress, completion or error callback.
        exportCallback?.onPreExport()
        exporter.start()
    }

    /** Does nothing when no export is running. */
    fun cancelExport() {
        val running = exporter ?: return
        val runningCallback = callback
        // The fields are cleared before cancel(), so a listener callback fired during cancel finds
        // finished() a no-op and a re-entrant cancelExport returns early.
        exporter = null
        callback = null
        running.cancel()
        runningCallback?.onCancelExport()
    }

    private fun finished(done: SkyExporter) {
        // Identity check: a late callback from an export already replaced by a newer exportVideo
        // must not clear the newer export's fields.
        if (exporter === done) {
            exporter = null
            callback = null
        }
    }

    override fun onCleared() {
        cancelExport()
    }

    companion object {
        private const val TAG = "VideoPlayerViewModel"
    }
}
