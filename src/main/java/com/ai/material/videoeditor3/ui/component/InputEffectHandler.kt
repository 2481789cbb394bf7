/*
 * Applies a selected dropdown effect to an effect input. It registers the dropdown's uiinfo and
 * video files as replacements for the input's own files. It then copies the dropdown's main file
 * over the input's file and records it. Paths are resolved against resourceDir through
 * resolvePath, and setVideoInputBean must run before process so the video step has a target. The
 * uiinfo and video steps only log failures; a failed copy is the one case that ends with onError,
 * and finish() runs only when the copy succeeds or nothing is selected.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import androidx.annotation.StringRes
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.utils.FileUtil2
import app.log2.LogFacade
import java.io.File

/**
 * 特效输入的处理类，拷贝选中下拉选项的内容到编辑项中
 */
class InputEffectHandler(
    val context: Context,
    private val resourceDir: String
) : ChainedComponentHandler<InputEffectComponent>() {

    fun resolvePath(path: String?) = VideoEditOptions.getResAbsolutePath(resourceDir, path)

    fun getString(@StringRes id: Int): String {
        return context.getString(id)
    }

    /**
     * Set through setVideoInputBean; if it is still unset when process runs, reading it throws
     * inside the second try, so the video step is only logged.
     */
    private lateinit var videoInputBean: VideoInputBean

    fun setVideoInputBean(videoInputBean: VideoInputBean) {
        this.videoInputBean = videoInputBean
    }

    override fun process(
        inputComponent: InputEffectComponent,
        listener: ComponentListener,
        modificationCollector: ModificationCollector
    ) {
        //输入项数据
        val inputBean = inputComponent.inputBean
        //选中的实际ui选项
        val selectedDropdown = inputComponent.selectedDropdown ?: run {
            finish()
            return
        }

        try {
            // 本ui的uiinfo路径
            val inputUiinfo = File(resolvePath(inputBean.uiinfoPath)!!)
            // 选中的下拉的uiinfo路径
            val ouiinfo = File(resolvePath(selectedDropdown.uiinfoPath)!!)
            modificationCollector.addFileModification(inputUiinfo, ouiinfo)
        } catch (e: Exception) {
            LogFacade.errorWithCause(
                TAG,
                "failed to handle uiinfo, ${selectedDropdown.uiinfoPath} and ${inputBean.uiinfoPath}",
                e
            )
        }

        try {
            // 视频输入的路径与选中下拉的视频路径
            val inputFile = File(resolvePath(videoInputBean.videoPath)!!)
            val ofile = File(resolvePath(selectedDropdown.videoPath)!!)
            modificationCollector.addFileModification(inputFile, ofile)
        } catch (e: Exception) {
            LogFacade.errorWithCause(
                TAG,
                "failed to handle file, ${selectedDropdown.uiinfoPath} and ${inputBean.uiinfoPath}",
                e
            )
        }

        // Unlike the steps above, this copy is required: on failure it reports the error, calls
        // onError and returns without finish(). After the copy, the input file is registered as
        // its own replacement, since its content now holds the dropdown's file.
        try {
            val inputPath = resolvePath(inputBean.path)!!
            val inputFile = File(inputPath)
            val fileFile = File(resolvePath(selectedDropdown.path)!!)
            FileUtil2.copyFile(fileFile, inputFile)
            modificationCollector.addFileModification(inputFile, inputFile)
        } catch (ex: Exception) {
            LogFacade.errorWithCause(
                TAG,
                "failed to handle file, ${selectedDropdown.path} and ${inputBean.path}",
                ex
            )
            ServiceLocator.getInstance().getExceptionReporter().report(ex)
            listener.onError(
                inputComponent,
                VideoEditException(
                    getString(R.string.video_editor_video_exception_copy_fail2),
                    ex
                ), null
            )
            return
        }
        finish()
    }

    companion object {
        private const val TAG = "InputEffectHandler"
    }
}
