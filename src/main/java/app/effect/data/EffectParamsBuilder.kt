/*
 * Turns an effect directory into render parameters in two stages. createEffectWrapper reads
 * uiinfo.conf and effect0.ofeffect, picks a filter type with resolveFilterType and fills an
 * EffectWrapper. buildParams later reads that type from the EffectContext and builds an
 * integer-keyed map, where key 1 always holds the effect file path. writeEffectData rewrites a
 * data file inside the effect directory.
 */
package app.effect.data

import com.bi.basesdk.util.FileUtils
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.dralavo.log.Logger
import com.dralavo.templatemaker.bean.EffectContext
import com.dralavo.templatemaker.bean.EffectWrapper
import com.dralavo.templatemaker.bean.OFEffectInfo
import com.ycloud.gpuimagefilter.param.DecodedVideoFilterParameter
import com.ycloud.gpuimagefilter.param.MergedVideoFilterParameter
import com.ycloud.gpuimagefilter.utils.FilterKeys
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import java.io.File

class EffectParamsBuilder {

    /**
     * Returns an empty map when ctx, its wrapper or uiInfoConf is null, or when the type is not 8,
     * 14, 20 or 21. For example, type -1 from a missing config gives an empty map.
     */
    fun buildParams(effectDir: File, effectFile: File, ctx: EffectContext?): HashMap<Int, Any> {
        var ret = HashMap<Int, Any>()
        ctx?.wrapper?.let {
            it.uiInfoConf?.let {
                when (ctx.wrapper.ymrFilterType) {
                    8,
                    14,
                    -> {
                        // 特效
                        ret = buildFrequencyParams(effectDir, effectFile, ctx)
                    }
                    20 -> {
                        ret = buildVideoListParams(effectDir, effectFile, ctx)
                    }
                    21 -> {
                        ret = buildMergedVideoParams(effectDir, effectFile, ctx)
                    }
                }
            }
        }
        return ret
    }

    /* 构建视频列表参数 */
    private fun buildVideoListParams(effectDir: File, effectFile: File, ctx: EffectContext?)
            : HashMap<Int, Any> {
        val videos: MutableList<Any> = mutableListOf()
        // A count of 0 skips the loop, so the !! chain below runs only when every link is
        // non-null.
        val videoCount = ctx?.wrapper?.uiInfoConf?.videoConfig?.videos?.size ?: 0
        for (i in 0 until videoCount) {
            val config = ctx?.wrapper?.uiInfoConf!!.videoConfig!!.videos[i]
            videos += DecodedVideoFilterParameter.VideoInfo().apply {
                startTime = 0L
                // Configured videos resolve against effectDir, start at 0 and loop.
                videoPath = File(effectDir, config.filePath).absolutePath
                loop = true
            }
        }
        // The processed input is appended last, and only when inputType is 2. Two configured
        // videos plus this input give three entries.
        if (ctx?.processedInputPath != null && ctx.config.inputType == 2) {
            videos += DecodedVideoFilterParameter.VideoInfo().apply {
                startTime = 0L
                videoPath = ctx.processedInputPath
                loop = true
            }
        }

        val map = HashMap<Int, Any>()
        map.run {
            this[1] = effectFile.absolutePath
            // Gson stores the list as a JSON array string, not as objects.
            this[64] = Gson().toJson(videos)
            // This inner map shadows the outer one; it carries a pts of 0 under key 8.
            val map = HashMap<String, Any>().apply {
                this[FilterKeys.KEY_FILTER_MESSAGE_PTSMS] = 0L
            }
            this[8] = map
        }
        return map
    }

    private fun buildFrequencyParams(effectDir: File, effectFile: File, ctx: EffectContext)
            : HashMap<Int, Any> {
        val map = HashMap<Int, Any>()
        map.run {
            this[1] = effectFile.absolutePath
            val wrapper = ctx.wrapper
            // The !! relies on buildParams calling this only when uiInfoConf is non-null.
            val uiInfoConf = wrapper.uiInfoConf!!
            val isNeedFrequency = uiInfoConf.needFrequency
            // With needFrequency, key 64 gets the raw duration; otherwise it gets a range, so 5000
            // becomes [0, 5000].
            if (isNeedFrequency) {
                this[64] = wrapper.bgVideoDuration
            } else {
                this[64] = longArrayOf(0, wrapper.bgVideoDuration)
            }
        }
        return map
    }

    private fun buildMergedVideoParams(effectDir: File, effectFile: File, ctx: EffectContext)
            : HashMap<Int, Any> {
        val uiInfoConf = ctx.wrapper.uiInfoConf

        // If no video list is configured, videos stays null, key 64 is left out and the map holds
        // only key 1.
        var videos: MutableList<Any>? = null
        uiInfoConf?.videoConfig?.videos?.let { rawVideos ->
            videos = ArrayList<Any>(rawVideos.size)
            rawVideos.forEach { videoConfig ->
                videos!!.add(MergedVideoFilterParameter.VideoInfo().apply {
                    // 起始播放的时间
                    startTime = 0
                    videoPath = File(effectDir, videoConfig.filePath).absolutePath
                })
            }
        }

        val map = HashMap<Int, Any>()
        map.run {
            this[1] = effectFile.absolutePath
            videos?.let { videos ->
                this[64] = Gson().toJson(videos)
            }
        }
        return map
    }

    fun createEffectWrapper(
        effectDir: String,
        bgVideoDuration: Int,
        bgVideoWidth: Int,
        bgVideoHeight: Int,
        inputType: Int,
    )
            : EffectWrapper {
        val effectFile = File(effectDir, "effect0.ofeffect")
        val uiFile = File(effectDir, "uiinfo.conf")
        var uiInfo: UIInfoConf? = null
        // A missing or unparseable uiinfo.conf is swallowed, leaving uiInfo null. That gives
        // filter type -1 and zero centre, aspect and width.
        try {
            uiInfo = UIInfoConf.fromFile(uiFile)
        } catch (e: Exception) {
        }
        // Unlike the ui config, a failure here is not caught and propagates to the caller.
        val ofEffect = OFEffectInfo.fromFile(effectFile)

        val ymrFilterType = resolveFilterType(uiInfo, inputType)

        return EffectWrapper().apply {
            this.effectDir = effectDir
            this.ymrFilterType = ymrFilterType
            this.uiInfoConf = uiInfo
            this.bgVideoDuration = bgVideoDuration.toLong()
            this.effectCenterX = uiInfo?.centerPointX?.toFloat() ?: 0F
            this.effectCenterY = uiInfo?.centerPointY?.toFloat() ?: 0F
            this.effectAspect = uiInfo?.aspect?.toFloat() ?: 0F
            this.effectWidth = uiInfo?.width?.toFloat() ?: 0F
            this.bgVideoWidth = bgVideoWidth
            this.bgVideoHeight = bgVideoHeight
            this.ofVersion = ofEffect.ofversion

            uiInfo?.editableTemplate?.let { editableTemplate ->
                this.positionFixed = editableTemplate.positionFixed == 1
                this.innerTransformInfo =
                    createTransformInfo(editableTemplate.innerInitParams, bgVideoWidth, bgVideoHeight)
                // The inner transform is tagged type 1 and the outer one type 0.
                this.innerTransformInfo?.type = 1

                this.outerTransformInfo =
                    createTransformInfo(editableTemplate.outerInitParams, bgVideoWidth, bgVideoHeight)
                this.outerTransformInfo?.type = 0
            }
        }
    }

    private fun createTransformInfo(
        initParams: List<Float>?,
        bgVideoWidth: Int,
        bgVideoHeight: Int,
    )
            : EffectWrapper.TransformInfo? {
        // Null params give no transform. Index 0 scales by width, index 1 by height, and indices 2
        // and 3 are copied raw. Entries past index 3 are ignored, and missing ones keep their
        // defaults. For example, [0.5, 0.25, 1.2, 90] at 720x1280 gives x=360, y=320, scale 1.2
        // and rotate 90.
        initParams ?: return null

        val ret = EffectWrapper.TransformInfo()
        for (i in initParams.indices) {
            when (i) {
                0 -> ret.x = bgVideoWidth * initParams[i]
                1 -> ret.y = bgVideoHeight * initParams[i]
                2 -> ret.scale = initParams[i]
                3 -> ret.rotate = initParams[i]
            }
        }
        return ret
    }

    private fun resolveFilterType(uiInfoConf: UIInfoConf?, inputType: Int): Int {
        if (uiInfoConf == null) return -1
        // Checks run in order. needFrequency wins first, giving 20 for inputType 2 and 8
        // otherwise. Next, a positive count with a non-empty video list gives 20 for any
        // inputType. Otherwise the result is 20 for inputType 2 and 14.
        return when {
            uiInfoConf.needFrequency -> {
                when (inputType) {
                    2 -> 20
                    else -> 8
                }
            }
            (uiInfoConf.videoConfig?.count ?: 0) > 0 && (uiInfoConf.videoConfig?.videos?.size
                ?: 0) > 0 -> 20
            else -> {
                when (inputType) {
                    2 -> 20
                    else -> 14
                }
            }
        }
    }

    fun writeEffectData(bean: InputBean, effectDir: String?, effectUid: String?) {
        if (effectUid == null) return
        if (effectDir == null) return
        // The elvis binds before the comparison, so this returns when keys is null or empty.
        if (bean.keys?.size ?: 0 <= 0) return
        try {
            val gson = Gson()
            val parser = JsonParser()

            // The keys are serialised and reparsed to get a JsonArray for the parser.
            val keyArray = parser.parse(gson.toJson(bean.keys, List::class.java)).asJsonArray
            val dataPath = File(effectDir, bean.path).absolutePath
            val raw = FileUtils.readFile(dataPath)
            val rawDataJsObject = parser.parse(raw)
            val keyData = EffectDataParser.buildKeyData(effectUid, rawDataJsObject, keyArray)
            val keyDataJson = gson.toJson(keyData)

            // The result overwrites the same file it was read from. Any failure before this line
            // is only logged, so the file is left unchanged.
            FileUtils.writeFile(keyDataJson, dataPath)
        } catch (e: Exception) {
            Logger.d("EffectDataParser", e)
        }
    }
}
