/*
 * Reads an effect directory's effect0.ofeffect and uiinfo.conf into an EffectWrapper, lists the
 * extra videos named in the UI config, and rewrites text inside an effect's JSON file. parse turns
 * the template's normalized initial transforms into pixel positions using the background video
 * size. getEffectVideoList leaves out the background video by comparing resolved absolute paths.
 * The methods keep no state between calls and work only from their arguments and the files they
 * read.
 */
package com.ai.material.pro.util

import app.log2.LogFacade
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.bean.OFEffectInfo
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.timeline.EffectVideoBean
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.bi.videoeditor.util.TextReplacer
import com.yy.bi.videoeditor.utils.FileUtil2
import java.io.File

/**
 * 贴纸数据解析助手
 */
class EffectDataParser {

    /**
     * Only the first four values are used: 0 and 1 are normalized positions scaled by w and h, 2
     * is scale and 3 is rotate. Extra values are ignored and missing ones keep their defaults. For
     * example, [0.5, 0.25, 1.2, 30] with 720x1280 gives x=360, y=320, scale=1.2 and rotate=30.
     */
    private fun parseTransformInfo(params: List<Float>?, w: Int, h: Int): EffectWrapper.TransformInfo? {
        params ?: return null
        return EffectWrapper.TransformInfo().apply {
            params.forEachIndexed { index, fl ->
                when (index) {
                    0 -> x = fl * w
                    1 -> y = fl * h
                    2 -> scale = fl
                    3 -> rotate = fl
                }
            }
        }
    }

    fun getEffectVideoList(uIInfoConf: UIInfoConf?, inputResPath: String, bgVideoPath: String): ArrayList<EffectVideoBean>? {
        val list = uIInfoConf?.videoConfig?.videos
        // A null or empty config list returns null. A list that holds only the background video
        // returns an empty list.
        if (list.isNullOrEmpty()) {
            return null
        }
        val ret = ArrayList<EffectVideoBean>()
        val bgPath = VideoEditOptions.getResAbsolutePath(inputResPath, bgVideoPath)
        list.forEach {
            val videoPath = VideoEditOptions.getResAbsolutePath(inputResPath, it.filePath)
            // Entries whose path cannot be resolved, or that resolve to the same absolute path as
            // the background, are skipped.
            if (videoPath != null && videoPath != bgPath) {
                val bean = EffectVideoBean()
                // Prefers videoPath and falls back to the unresolved filePath, not the absolute
                // path computed above.
                bean.videoPath = it.videoPath ?: it.filePath
                bean.startTime = it.startTime
                bean.beginTime = it.beginTime
                bean.endTime = it.endTime
                bean.audioEnable = it.audioEnable
                ret.add(bean)
            }
        }
        return ret
    }

    /**
     * 解析 ofeffect 文件和 uiinfo.conf 文件
     */
    fun parse(effectDir: String, bgVideoDuration: Int, bgVideoWidth: Int, bgVideoHeight: Int): EffectWrapper {
        val effectFile = File(effectDir, "effect0.ofeffect")
        val uiInfoFile = File(effectDir, "uiinfo.conf")

        // A missing or unreadable uiinfo.conf gives a null config, so the center, aspect and width
        // become 0f and isEditable becomes false.
        val uiInfoConf = try {
            UIInfoConf.fromFile(uiInfoFile)
        } catch (e: Exception) {
            null
        }
        // Unlike the UI config, this read is not guarded, so any failure from
        // OFEffectInfo.fromFile propagates to the caller.
        val effectInfo = OFEffectInfo.fromFile(effectFile)
        return EffectWrapper().also {
            it.effectDir = effectDir
            it.uiInfoConf = uiInfoConf
            it.bgVideoDuration = bgVideoDuration
            it.effectCenterX = uiInfoConf?.centerPointX?.toFloat() ?: 0f
            it.effectCenterY = uiInfoConf?.centerPointY?.toFloat() ?: 0f
            it.effectAspect = uiInfoConf?.aspect?.toFloat() ?: 0f
            it.effectWidth = uiInfoConf?.width?.toFloat() ?: 0f
            it.bgVideoWidth = bgVideoWidth
            it.bgVideoHeight = bgVideoHeight
            it.ofVersion = effectInfo.ofversion
            it.isEditable = uiInfoConf?.editable ?: false
            uiInfoConf?.editableTemplate?.let { temp ->
                it.isPositionFixed = temp.positionFixed == 1
                // The inner transform is tagged type 1 and the outer type 0. When params are null,
                // the info stays null and no type is set.
                it.innerTransformInfo = parseTransformInfo(temp.innerInitParams, bgVideoWidth, bgVideoHeight)?.apply {
                    type = 1
                }
                it.outerTransformInfo = parseTransformInfo(temp.outerInitParams, bgVideoWidth, bgVideoHeight)?.apply {
                    type = 0
                }
            }
        }
    }

    fun replaceEffectText(bean: InputBean, effectDir: String?, text: String?) {
        if (text == null) {
            // 文本为 null，直接返回
            return
        }
        if (effectDir == null) {
            // 贴纸目录为 null，直接返回
            return
        }
        // Null or empty keys leave the file untouched.
        val keys = bean.keys ?: return
        if (keys.isEmpty()) return

        try {
            val gson = Gson()
            val parser = JsonParser()
            // Round-trips the keys through Gson so that TextReplacer receives them as a JsonArray.
            val keysArray = parser.parse(gson.toJson(bean.keys, List::class.java)).asJsonArray
            // bean.path is resolved relative to effectDir.
            val file = File(effectDir, bean.path)
            val oldContent = FileUtil2.readAsString(file.absolutePath)
            val jsonElement = parser.parse(oldContent)
            val jsonWrapper = TextReplacer.replaceText(text, jsonElement, keysArray)
            val newContent = gson.toJson(jsonWrapper)
            // 更新文件
            FileUtil2.writeString(file.absolutePath, newContent)
        } catch (e: Exception) {
            // Any read, parse, replace or write failure is only logged and is not rethrown to the
            // caller.
            LogFacade.errorWithCause("EffectDataParser", "replaceEffectText failed.", e)
        }
    }

}
