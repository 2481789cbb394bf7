/*
 * Puts the user's typed text into a template resource file and registers that file with the
 * collector. A missing text or an unresolved resource path only logs and finishes. When the bean
 * lists replacement keys, the resource JSON is read, the keys are replaced with the (optionally
 * wrapped) text, and the result is written back over the same file. Read or replace failures go to
 * listener.onError and return without calling finish().
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.utils.TextWrapUtils
import com.yy.bi.videoeditor.util.TextReplacer
import app.log2.LogFacade
import java.io.File

class InputStringHandler(private val appContext: Context
                         , private val resourceRoot: String
) : ChainedComponentHandler<InputStringComponent>() {

    override fun process(inputComponent: InputStringComponent, listener: ComponentListener, modificationCollector: ModificationCollector) {
        val inputBean = inputComponent.inputBean
        val content = inputComponent.getInputText()
        if (content == null) {
            LogFacade.fatal("VideoEditor3.0", "InputStringHandler 用户没输入内容")
            finish()
            return
        }
        val filePath = VideoEditOptions.getResAbsolutePath(resourceRoot, inputBean.path)
        if (filePath == null) {
            LogFacade.fatal("VideoEditor3.0", "InputStringHandler bean.path 为空")
            finish()
            return
        }
        var userContent = content
        // Wrapping needs all three conditions; e.g. with autoWrapLength 10, a 25-character
        // multiline text is wrapped, while a 10-character one is left alone.
        if (inputBean.multiline == 1 && inputBean.autoWrapLength > 0 && userContent.length > inputBean.autoWrapLength) {
            userContent = TextWrapUtils.wrapText(userContent, inputBean.autoWrapLength)
        }
        // Replace the configured keys inside the resource JSON file with the user's text
        if (inputBean.keys?.isNotEmpty() == true) {
            val file = File(filePath)
            // A missing file is treated like unreadable content and reported as an error below.
            val content = if (file.exists()) file.readText()
            else null
            if (content == null) {
                val s = appContext.getString(R.string.video_editor_read_file_error, filePath)
                listener.onError(inputComponent, VideoEditException(String.format(s),
                        "InputStringHandler Can not read file.$filePath"), null)
                // Returns without finish(), so this error path leaves it to the listener to handle
                // the failure.
                return
            }
            try {
                val gson = Gson()
                val parse = JsonParser()
                // The keys are converted to JSON text with Gson and parsed back, giving the
                // JsonArray form that TextReplacer expects.
                val replaceArr = parse.parse(gson.toJson(inputBean.keys, MutableList::class.java)).asJsonArray
                var json = parse.parse(content)
                json = TextReplacer.replaceText(userContent, json, replaceArr)
                // Overwrites the resource in place, which is why the modification below maps the
                // path onto itself.
                file.writeText(gson.toJson(json))
            } catch (e: Exception) {
                ServiceLocator.getInstance().getExceptionReporter().report(e)
                val errorMessage = appContext.getString(R.string.video_editor_replace_word_fail)
                listener.onError(inputComponent, VideoEditException(errorMessage, e), null)
                return
            }
        }
        // Registered even when there are no keys and the file was left unchanged.
        modificationCollector.addPathModification(filePath, filePath)
        finish()
    }

}
