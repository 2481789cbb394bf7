/*
 * Holds the state of one video-editing session. loadOptions stores a VideoEditOptions, acquires
 * the TimelineControllerCache entry for its resource path, and parses the uiinfo, sky timeline and
 * sky input files under that path. When no sky timeline file is loaded, it builds a timeline with
 * TimelineConverter and reads the source video's media info instead. The sizes, resource lookups
 * and encoding parameters below are all derived from that state, so loadOptions must run before
 * them. prepare then copies fonts on the IO dispatcher and reports the outcome through LiveData.
 */
package com.ai.material.videoeditor3.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.log2.LogFacade
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.timeline.TimelineControllerCache
import com.ai.material.videoeditor3.timeline.TimelineConverter
import com.ycloud.api.process.MediaInfo
import com.ycloud.api.process.MediaUtils
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.timeline.SkyInputConfig
import com.yy.bi.videoeditor.pojo.uiinfo.MergedVideo
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.bi.videoeditor.utils.FileUtil2
import com.yy.bi.videoeditor.utils.GsonUtils
import com.yy.skymedia.SkyAudioParams
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyTimeline
import com.yy.skymedia.SkyVideoParams
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoEditViewModel(private val appContext: Application) : AndroidViewModel(appContext) {


    /**
     * Set only by loadOptions; reading it, or any member built on it, before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var editOption: VideoEditOptions
        private set

    val inputBeanList
        get() = editOption.inputBeanList

    val materialId
        get() = editOption.materialId

    val materialName
        get() = editOption.materialName

    var uiInfoConf: UIInfoConf? = null
        private set

    val mergedVideo: MergedVideo?
        get() = uiInfoConf?.videoConfig?.mergedVideo

    val videoHeight: Int?
        get() {
            // The first rect of the merged video config wins, and a null first entry gives null
            // here. Otherwise processResult's height is used, and 0 is returned when processResult
            // was never read.
            val rect = mergedVideo?.videoConfig?.rect
            if (null != rect && !rect.isEmpty()) {
                return rect[0]?.height
            }

            return processResult?.height ?: 0
        }

    val videoWidth: Int?
        get() {
            // Same order as videoHeight: first rect's width, then processResult's width, then 0.
            val rect = mergedVideo?.videoConfig?.rect
            if (null != rect && !rect.isEmpty()) {
                return rect[0]?.width
            }

            return processResult?.width ?: 0
        }

    var timelineConfig: TimelineConfig? = null
        private set

    var skyTimelineJSON: SkyTimelineJSON? = null
        private set

    private var skyInputConfig: SkyInputConfig? = null


    val videoAbsolutePath: String?
        get() = getResAbsolutePath(editOption.videoInputBean.videoPath)

    val inputResourcePath: String
        get() = editOption.inputResourcePath

    val ofEffectFilepath: String?
        get() = getResAbsolutePath(editOption.videoInputBean.videoEffect)

    fun getResAbsolutePath(relativePath: String?): String? {
        return editOption.getResAbsolutePath(relativePath)
    }


    /**
     * Scans resList in order and resolves each entry's path before comparing it to srcPath as a
     * string, returning the first match. An empty srcPath or a missing config or list gives null.
     * The list may come from the file or from TimelineConverter.
     */
    fun getResBean(srcPath: String): SkyInputConfig.ResBean? {
        if (srcPath.isNotEmpty()) {
            val skyResConfig = skyInputConfig
            if (skyResConfig != null) {
                val resList = skyResConfig.resList
                if (resList != null) {
                    for (resBean in resList) {
                        val resPath = getResAbsolutePath(resBean.path)
                        if (resPath == srcPath) {
                            return resBean
                        }
                    }
                }
            }
        }
        return null
    }


    val uiInfoMap: Map<String, UIInfoConf?>
        get() {
            // Single-entry map keyed by the effect path; the !! throws NullPointerException when
            // that path resolves to null.
            val map = HashMap<String, UIInfoConf?>()
            val ofEffectFilepath = ofEffectFilepath
            map[ofEffectFilepath!!] = uiInfoConf
            return map
        }

    fun buildEncodingParams(timeline: SkyTimeline): SkyEncodingParams {
        // Each output setting takes the output bean's value when positive and a fallback
        // otherwise.
        val videoOutputBean = editOption.videoOutputBean

        val encodingParams = SkyEncodingParams()

        //视频码率
        val outputBps = videoOutputBean.bps
        // bps is multiplied by 1000, so 4000 becomes 4,000,000; zero or negative gives 2,000,000.
        encodingParams.videoBitRate =
            (if (outputBps > 0) outputBps * 1000L else 2000000L).toLong()


        //视频编码参数
        val videoParams = SkyVideoParams()

        //帧率
        val outputFps = videoOutputBean.fps
        // A non-positive fps falls back to the timeline's frame rate, or 30.0 when the timeline
        // has no video params.
        videoParams.frameRate =
            if (outputFps > 0) {
                outputFps.toDouble()
            } else {
                val timelineVideoParams = timeline.getVideoParams()
                timelineVideoParams?.frameRate ?: 30.0
            }

        //视频缩放模式
        val outputCropMode = videoOutputBean.scaleMode
        // A non-positive scale mode is replaced by 1.
        videoParams.scaleMode = if (outputCropMode > 0) outputCropMode else 1

        //输出宽度
        videoParams.width = videoOutputBean.width
        // Fallback chain: output width, then videoWidth, then 544. For example, width 0, an empty
        // rect and no processResult make videoWidth 0, so 544 is used.
        if (videoParams.width <= 0) {
            videoParams.width = videoWidth ?: 0
            if (videoParams.width <= 0) {
                videoParams.width = 544
            }
        }
        //输出高度
        videoParams.height = videoOutputBean.height
        // Same chain for height, ending at 960.
        if (videoParams.height <= 0) {
            videoParams.height = videoHeight ?: 0
            if (videoParams.height <= 0) {
                videoParams.height = 960
            }
        }

        //是否使用硬编码器
        encodingParams.isVideoHardencode = !editOption.isUseSoftwareEncoder
        //设置视频参数
        encodingParams.videoParams = videoParams


        //设置音频参数
        encodingParams.audioParams = timeline.getAudioParams()
        //如果音频参数为空，则使用默认值
        if (null == encodingParams.audioParams) {
            //音频编码参数
            val audioParams = SkyAudioParams()
            // Used only when the timeline supplies no audio params: 2 channels at 44100 Hz.
            audioParams.channelCount = 2
            audioParams.sampleRate = 44100
            audioParams.format = 1

            encodingParams.audioParams = audioParams
        }

        return encodingParams
    }


    /**
     * Assigned only in loadOptions, and only when no sky timeline file was loaded.
     */
    var processResult: MediaInfo? = null
        private set


    private fun prepareInternal() {
        prepareFonts()
    }

    fun loadOptions(option: VideoEditOptions) {
        // Must be stored first, because pushTimelineUse and every path lookup below read
        // editOption.
        this@VideoEditViewModel.editOption = option

        // Takes a cache reference keyed by inputResourcePath, which popTimelineUse releases.
        pushTimelineUse()


        //加载UIInfoConf
        uiInfoConf = try {
            // A null path throws inside the try, so it is logged like a parse error and leaves
            // uiInfoConf null.
            val path = option.getResAbsolutePath(UIINFO_CONF_FILE_NAME)!!
            UIInfoConf.fromFile(File(path))
        } catch (e: Exception) {
            val message = "parse uiInfoConf failed."
            LogFacade.errorWithCause(TAG, message, e)
            null
        }

        //加载SkyTimelineJSON
        skyTimelineJSON = try {
            // Yields null when the path does not resolve or the file is absent, and that null
            // triggers the conversion below.
            val path = option.getResAbsolutePath(SKY_TIMELINE_JSON_FILENAME)
            if (null != path)
                if (File(path).exists()) SkyTimelineJSON.fromFilePath(path) else null
            else null
        } catch (e: Exception) {
            val message = "parse skyTimelineJson failed."
            LogFacade.errorWithCause(TAG, message, e)
            null
        }

        //加载SkyInputConfig
        this@VideoEditViewModel.skyInputConfig =
            try {
                // May be replaced by the converter's config further down.
                SkyInputConfig.fromFile(File(getResAbsolutePath(SKY_INPUT_CONFIG_FILE_NAME)!!))
            } catch (e: Exception) {
                val message = "parse skyInputConfig failed."
                LogFacade.errorWithCause(TAG, message, e)
                null
            }


        // Runs only without a sky timeline file, so timelineConfig stays null whenever that file
        // was parsed. This branch also fills processResult from the video file, and the size
        // getters fall back to it.
        if (null == skyTimelineJSON) {
            //解析TimelineConfig
            val resourcePath = inputResourcePath
            var result: TimelineConverter.CovertResult? = null
            try {
                val converter = TimelineConverter()
                // A converter failure is only logged; result stays null, and timelineConfig and
                // the file-loaded skyInputConfig are left unchanged.
                result = converter.buildTimeline(editOption.inputBeanList,
                    editOption.videoInputBean,
                    uiInfoConf,
                    resourcePath)
            } catch (e: Exception) {
                //解析不到时间线, 不影响后续处理
                val message = "parse convert skyTimelineJson failed."
                LogFacade.errorWithCause(TAG, message, e)
            }

            if (null != result) {
                this@VideoEditViewModel.timelineConfig = result.timelineConfig
                // The converter's config replaces the file-loaded one, and its resList is then
                // written as JSON to skyinput0.conf.
                this@VideoEditViewModel.skyInputConfig = result.skyInputConfig

                //保存SKY_INPUT_CONFIG_FILE_NAME
                FileUtil2.writeToFile(option.getResAbsolutePath(SKY_INPUT_CONFIG_FILE_NAME)!!,
                    GsonUtils.toJson(result.skyInputConfig.resList))
            }

            //获取原视频的宽、高
            this@VideoEditViewModel.processResult =
                MediaUtils.getMediaInfo(videoAbsolutePath, false)
        }
    }


    private fun prepareFonts() {
        for (inputBean in inputBeanList) {
            // A bean is skipped unless it has both a font path and a font name.
            if (!inputBean.fontPath.isNullOrEmpty() && !inputBean.fontName.isNullOrEmpty()) {
                // These !! calls sit outside the try, so a null path escapes to prepare, which
                // wraps it in a VideoEditException.
                val outputFile = File(getResAbsolutePath(inputBean.fontPath)!!)
                val orgFile = File(editOption.getFontPath(inputBean.fontName)!!)
                if (orgFile.exists()) {
                    try {
                        // Overwrites any existing file at the target.
                        orgFile.copyTo(outputFile, /*overwrite=*/true)
                    } catch (e: Exception) {
                        // A copy failure or a missing source font is only logged, so prepare still
                        // posts null.
                        val message = appContext.getString(R.string.video_editor_copy_font_fail)
                        LogFacade.errorWithCause(TAG,
                            "prepareFont() failed(), sourceFile exist.",
                            VideoEditException(message, e))
                    }
                } else {
                    //没有找到指定的字体
                    val message =
                        appContext.getString(R.string.video_editor_copy_font_error_no_find)
                    val error = "copy font file failed:" + orgFile + " is not exist."

                    LogFacade.errorWithCause(
                        TAG,
                        "prepareFont() failed(), sourceFile not exist.",
                        VideoEditException(message, error)
                    )
                }
            }
        }
    }


    /**
     * True only after TimelineConverter succeeded in loadOptions.
     */
    fun hasTimeline() = timelineConfig != null


    fun prepare(): LiveData<VideoEditException?> {
        // Each call returns a new LiveData. postValue is needed because the work runs off the main
        // thread.
        val data = MutableLiveData<VideoEditException?>()

        viewModelScope.launch(Dispatchers.IO) {
            try {
                prepareInternal()
                // Null signals success. Other exceptions are wrapped so observers always receive a
                // VideoEditException.
                data.postValue(null)
            } catch (e: VideoEditException) {
                data.postValue(e)
            } catch (e: Exception) {
                data.postValue(VideoEditException(e.message, e))
            }
        }

        return data
    }

    fun pushTimelineUse() {
        TimelineControllerCache.acquire(inputResourcePath)

    }

    fun popTimelineUse() {
        // Reads editOption, so it is valid only after loadOptions; it balances the acquire made
        // there.
        TimelineControllerCache.release(inputResourcePath)

    }

    companion object {
        private const val TAG = "VideoEditViewModel"
        /**
         * These names are resolved against the resource path through getResAbsolutePath.
         */
        private const val UIINFO_CONF_FILE_NAME = "uiinfo.conf"
        private const val SKY_TIMELINE_JSON_FILENAME = "timeline0.sky"
        private const val SKY_INPUT_CONFIG_FILE_NAME = "skyinput0.conf"
    }
}
