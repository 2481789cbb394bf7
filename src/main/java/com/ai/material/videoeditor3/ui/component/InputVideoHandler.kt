/*
 * Replaces an input's template video with the user's chosen media. It does this by registering a
 * Modification from the resolved input path to the chosen file, carrying source size, output size
 * and crop. The chosen file must exist and be readable; otherwise onError is raised and finish()
 * is skipped. With no video data the handler finishes without changes.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import java.io.File

class InputVideoHandler(
    val context: Context,
    private val resourceDir: String
) : ChainedComponentHandler<InputVideoExComponent>() {

    fun resolvePath(path: String?) = VideoEditOptions.getResAbsolutePath(resourceDir, path)

    override fun process(
        inputComponent: InputVideoExComponent,
        listener: ComponentListener,
        modificationCollector: ModificationCollector
    ) {
        val bean = inputComponent.inputBean
        val data = inputComponent.videoData
        if (data == null) {
            finish()
            return
        }
        val inputPath = resolvePath(bean.path)!!
        val inputFile = File(inputPath)

        val videoFilepath = data.filepath
        val videoNewFile = File(videoFilepath)
        // This is checked before anything is registered, so a missing or unreadable file leaves
        // the collector unchanged.
        if (!videoNewFile.exists() || !videoNewFile.canRead()) {
            val error = VideoEditException(
                context.getString(R.string.video_editor_file_error),
                "file is not exist or can not read."
            )
            listener.onError(inputComponent, error, null)
            ServiceLocator.getInstance().getExceptionReporter().report(error)
            return
        }

        // 需要更新modification
        if (data.isVideo) {
            modificationCollector.addModification(
                Modification(
                    inputFile.absolutePath, videoNewFile.absolutePath
                ).apply {
                    startTimeMs = data.startTimeMs
                    endTimeMs = data.endTimeMs
                    srcWidth = data.srcWidth
                    srcHeight = data.srcHeight
                    outputWidth = data.outputWidth
                    outputHeight = data.outputHeight
                    // The crop rectangle is converted with toRect and stays null when none was
                    // set.
                    clipRect = data.clipRect?.toRect()
                }
            )
        } else {
            // Other data has no trim of its own, so it spans the whole input window from 0 to
            // maxLength; with maxLength 10000 that is 0 to 10000.
            modificationCollector.addModification(
                Modification(
                    inputFile.absolutePath, videoNewFile.absolutePath
                ).apply {
                    startTimeMs = 0
                    endTimeMs = bean.maxLength.toLong()
                    srcWidth = data.srcWidth
                    srcHeight = data.srcHeight
                    outputWidth = data.outputWidth
                    outputHeight = data.outputHeight
                    clipRect = data.clipRect?.toRect()
                }
            )
        }
        finish()
    }
}
