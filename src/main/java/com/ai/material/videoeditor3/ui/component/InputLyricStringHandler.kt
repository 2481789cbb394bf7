/*
 * Writes the lyric lines gathered by a lyric-string component into the JSON file at the input's
 * resource path, overwriting it, and registers that path as modified in place. A null or empty
 * list leaves the file untouched. A write failure is reported and logged but never reaches
 * onError, so finish() runs either way.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.utils.GsonUtils
import app.log2.LogFacade
import java.io.File

/**
 * 歌词组件，单独输入的歌词文字内容原文件为json文件
 */
class InputLyricStringHandler(
    val context: Context,
    private val resourceDir: String
) : ChainedComponentHandler<InputLyricStringComponent>() {

    override fun process(
        inputComponent: InputLyricStringComponent,
        listener: ComponentListener,
        modificationCollector: ModificationCollector
    ) {
        //输入项数据
        val inputBean = inputComponent.inputBean

        val lyricList = inputComponent.getLyricList()
        if (lyricList.isNullOrEmpty()) {
            finish()
            return
        }

        try {
            val path: String = VideoEditOptions.getResAbsolutePath(resourceDir, inputBean.path)!!
            val file = File(path)
            // The list is serialized with Gson, so the file holds the JSON form of the list.
            val jsonList = GsonUtils.toJson(lyricList)
            file.writeText(jsonList)
            modificationCollector.addPathModification(
                path, path
            )
        } catch (e: Exception) {
            ServiceLocator.getInstance().getExceptionReporter().report(e)
            LogFacade.errorWithCause("InputLyricStringHandler", "handleBySelf save json fail", e)
        }
        finish()
    }
}
