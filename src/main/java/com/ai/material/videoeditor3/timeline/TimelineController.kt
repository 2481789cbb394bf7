/*
 * Builds a SkyTimeline either from saved timeline JSON or from a TimelineConfig bean, and then
 * edits it in place: swapping clip and effect-input resources, reloading filters, and attaching
 * face-landmark and avatar data to effects. buildTimeline stores the result in the timeline field,
 * and every later method reads that field, so it has to run before collectClipNames,
 * collectEffects, the reload methods or the size getters. Config-driven building goes config →
 * tracks → clips → clip effects → transitions → track effects → timeline effects. Each effect gets
 * a descriptor from parseEffectDescriptor and is then given video inputs, avatar config and face
 * data. Relative resource paths are resolved against inputResPath, and external files are copied
 * under inputResPath/external.
 */
package com.ai.material.videoeditor3.timeline

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import app.log2.LogFacade
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.venus.Venus
import com.venus.Venus2
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.timeline.EffectBean
import com.yy.bi.videoeditor.pojo.timeline.EffectVideoBean
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.timeline.TrackBean
import com.yy.bi.videoeditor.pojo.uiinfo.FaceMeshConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.bi.videoeditor.utils.recycleBitmap
import com.yy.bi.videoeditor.utils.FileUtil2
import com.yy.skymedia.SkyApi
import com.yy.skymedia.SkyAudioClip
import com.yy.skymedia.SkyClip
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyInputItem
import com.yy.skymedia.SkyOFWrapper
import com.yy.skymedia.SkyRect
import com.yy.skymedia.SkyResource
import com.yy.skymedia.SkyTimeRange
import com.yy.skymedia.SkyTimeline
import com.yy.skymedia.SkyTrack
import com.yy.skymedia.SkyTransition
import com.yy.skymedia.SkyTransitionDescriptor
import com.yy.skymedia.SkyVideoClip
import com.yy.skymedia.SkyVideoParams
import java.io.File
import com.yy.mobile.util.FP

/**
 * [SkyTimeline] 构建和管理的统一的制造类
 *
 */
class TimelineController(
        /**
         * 文件资源路径
         */
        val inputResPath: String,
    /**
     * 缓存文件目录
     */
    private val cacheDir: String
    )  {

    /**
     * 获取拼接好的

     * 供外部使用，多次调用返回的是同一个引用
     */
    lateinit var timeline: SkyTimeline

    // ================================timeline 资源恢复Start=======================================

    open fun onReset() {
    }

    /**
     * 支持一下类型的文件
     * 1. 外部应用内部的文件的绝对路径
     * 2. 使用 Android 外部存储上的文件（SD卡）
     */
    open fun copyExternalResources() {
        // Walks every input slot of every effect in collectEffects order. Only slots whose
        // resource path lies outside inputResPath and reports isAvailable are handled.
        collectEffects()
                .forEach { effect ->
                    effect.inputList?.let {
                        (0 until it.numberOfItems()).forEach { index ->
                            val input = effect.inputList.getItemAt(index)
                            val path = input?.resource?.path
                            // A null path, an internal path or an unavailable resource leaves the
                            // slot untouched.
                            if (path != null
                                    && isExternalPath(path)
                                    && input.resource.isAvailable) {
                                // needClip returns false, so the video and audio branches never
                                // match, and every qualifying external file takes the copy branch.
                                when {
                                    isVideoPath(path) && needClip() -> {
                                        LogFacade.info(TAG, "isVideoPath and needClip $path")
                                    }
                                    isAudioPath(path) && needClip() -> {
                                        LogFacade.info(TAG, "isAudioPath and needClip $path")
                                    }
                                    else -> {
                                        LogFacade.info(TAG, "otherResPath, try copy. $path")
                                        // For example, /sdcard/a.png with inputResPath /data/res
                                        // becomes /data/res/external/<millis>_a.png.
                                        val localFilePath = buildExternalCopyPath(path)
                                        FileUtil2.copyFile(path, localFilePath)
                                        // The slot keeps its original trimRange but points at the
                                        // local copy. The commit after each replacement pushes the
                                        // change to the effect before the next slot is read.
                                        input.setAsResource(SkyResource(localFilePath), input.trimRange)
                                        effect.inputList.commit()
                                    }
                                }
                            }
                        }
                    }
                }
    }

    /**
     * 判断该文件路径是否不属于应用内部资源路径.
     */
    private fun isExternalPath(path: String): Boolean {
        // A plain string prefix test with no path normalisation, so any path beginning with the
        // inputResPath string counts as internal.
        return !path.startsWith(inputResPath)
    }

    /**
     * 判断该文件路径是否是音频的文件
     */
    private fun isAudioPath(path: String): Boolean {
        // 常用音频文件后缀列表
        var formats = arrayOf(".m4a", ".mp3", ".wma", ".flac", ".ape", ".aac", ".wav", ".ogg", ".alac")
        // Suffix match ignoring case, so "clip.MP3" is treated as audio.
        for (format in formats) {
            if (path.endsWith(format, true)) {
                return true
            }
        }
        return false
    }

    /**
     * 判断该文件路径是否是视频的文件
     */
    private fun isVideoPath(path: String): Boolean {
        // 常用视频文件后缀列表
        var formats = arrayOf(".wmv", ".avi", ".asf", ".mpeg", ".mpg", ".rm", ".rmvb",
                ".ram", ".cpk", ".flv", ".mp4", ".3gp", ".mov", ".divx", ".dv", ".vob",
                ".mkv", ".qt", ".fli", ".flc", ".f4v", ".m4v", ".mod", ".m2t", ".swf",
                ".webm", ".mts", ".m2ts")
        // Same case-insensitive suffix test as isAudioPath, run against the video extension list.
        for (format in formats) {
            if (path.endsWith(format, true)) {
                return true
            }
        }
        return false
    }

    /**
     * Constant false, which turns the audio and video branches of copyExternalResources into
     * log-only paths that can never be reached.
     */
    private fun needClip(): Boolean {
        return false
    }

    private fun buildExternalCopyPath(path: String): String {
        val currentFile = File(path)
        // The millisecond prefix keeps copies of same-named files that are taken at different
        // moments on distinct paths inside the shared external folder.
        var timeStr = "external" + File.separator + System.currentTimeMillis() + "_" + currentFile.name
        return File(inputResPath, timeStr)
                .absolutePath
    }

    // ================================timeline 资源恢复End=======================================

    // ================================timeline 构建Start=======================================

    fun collectClipNames(): java.util.ArrayList<String> {
        // Names are gathered track by track, in clip order within each track. Duplicate names are
        // kept as they are.
        val allClipNames = java.util.ArrayList<String>()
        timeline.tracks.forEach { track ->
            track.clips.forEach { clip ->
                allClipNames.add(clip.name)
            }
        }
        return allClipNames
    }


    /**
     * Each item passing the checks writes the same three keys, so the map describes the last valid
     * item. buildInputList calls this with a single-element list, so the map describes that one
     * video.
     */
    fun buildVideoInputMap(currentPath: String, videoList: List<EffectVideoBean>): MutableMap<String, Any> {
        val videoFiles: MutableMap<String, Any> = mutableMapOf()
        for (i in 0 until videoList.size) {
            val path = VideoEditOptions.getResAbsolutePath(currentPath, videoList[i].videoPath)
            // Items whose path cannot be resolved, or that do not point to an existing regular
            // file, are skipped without logging.
            if (path.isNullOrEmpty()) {
                continue
            }
            val localVideoFile = File(path)
            if (!localVideoFile.exists() || !localVideoFile.isFile) {
                continue
            } else {
                LogFacade.debug(TAG, "path---->$path")
            }
            videoFiles["beginTime"] = videoList[i].beginTime
            videoFiles["endTime"] = videoList[i].endTime
            videoFiles["filePath"] = path
        }
        return videoFiles
    }

    /**
     * Produces the "inputList" value of an effect descriptor. An explicit skyEffectInputConf wins.
     * Otherwise a default list is built.
     */
    private fun buildInputList(path: String, effectBean: EffectBean): List<Any> {
        val currentFile = File(path)
        // Explicit config path: map entries have filePath rewritten in place to an absolute path
        // resolved from the effect file's directory. The same list object is returned.
        if (!FP.empty(effectBean.skyEffectInputConf)) {
            val inputConf = effectBean.skyEffectInputConf
            inputConf.forEach {
                if (it is MutableMap<*, *>) {
                    // Unchecked cast that lets filePath be overwritten. Non-map entries, such as
                    // plain scheme strings, pass through unchanged.
                    it as MutableMap<String, Any?>
                    val inputFilePath = VideoEditOptions.getResAbsolutePath(currentFile.parent,
                            it["filePath"]?.toString())
                    if (inputFilePath.isNullOrEmpty()) {
                        return@forEach
                    }
                    val localFile = File(inputFilePath)
                    // When the resolved file is missing, the entry keeps its original relative
                    // filePath rather than being removed.
                    if (!localFile.exists() || !localFile.isFile) {
                        return@forEach
                    } else {
                        LogFacade.debug(TAG, "path---->$inputFilePath")
                    }
                    it["filePath"] = inputFilePath
                }
            }
            return inputConf
        }
        // Default layout: background marker first, then one map per video, then the user marker if
        // hasUserInput. For example, two videos plus user input give four entries.
        val inputConfList: MutableList<Any> = mutableListOf()
        // 添加前视频
        inputConfList.add("skymedia://background")

        // 添加媒体视频
        if (!effectBean.videoList.isNullOrEmpty()) {
            // Video paths are resolved against the effect file's parent directory, not
            // inputResPath. The non-null assertion means an effect path without a parent throws
            // here.
            effectBean.videoList.forEach { video ->
                inputConfList.add(buildVideoInputMap(currentFile.parent!!, listOf(video)))
            }
        }
        if (effectBean.hasUserInput) {
            inputConfList.add("skymedia://user")
        }
        return inputConfList
    }

    fun buildTimeline(
            json: SkyTimelineJSON?,
            timelineConfig: TimelineConfig?
    ): SkyTimeline {
        // Each call replaces the timeline field with a fresh instance. The previous instance is
        // not destroyed here, so callers wanting that must call destroyTimeline first.
        timeline = SkyTimeline(cacheDir)
        // Non-empty JSON takes priority, and the config is then ignored. If both are absent, the
        // new timeline stays empty.
        if (json != null && !json.skyTimelineJSON.isNullOrEmpty()) {
            // inputResPath is passed along as the base for relative resource paths inside the
            // JSON.
            timeline.loadFromJson(json.skyTimelineJSON, inputResPath)
        } else if (timelineConfig != null) {
            applyTimelineConfig(timeline, timelineConfig)
        }

        return timeline
    }

    /**
     * 销毁当。前的 Timeline
     */
    fun destroyTimeline() {
        // Requires buildTimeline to have run; otherwise the lateinit field throws when accessed.
        timeline.destory()
    }


    /**
     * 获取视频宽度，注意是导出的分辨率
     */
    fun getVideoWidth() = timeline.videoParams.width

    /**
     * 获取视频高度，注意是导出的分辨率
     */
    fun getVideoHeight() = timeline.videoParams.height

    /**
     * buildTrack appends to the timeline field rather than the parameter. buildTimeline passes the
     * field itself, so both refer to the same object on that path.
     */
    open fun applyTimelineConfig(timeline: SkyTimeline, config: TimelineConfig) {
        // A new SkyVideoParams is filled and then assigned as a whole. The export size reported by
        // getVideoWidth and getVideoHeight comes from here.
        with(SkyVideoParams()) {
            width = config.videoParams.width
            height = config.videoParams.height
            frameRate = config.videoParams.frameRate
            scaleMode = config.videoParams.scaleMode
            timeline.videoParams = this
        }
        // Tracks are appended in list order. A null return for an unknown type is ignored.
        config.trackList?.forEach { trackBean ->
            buildTrack(trackBean)
            LogFacade.debug(TAG, "add Track to TimeLine, track_name=${trackBean.name}")
        }
        config.effectList?.forEach {
            // Timeline-level effects whose file cannot be resolved or is not a regular file are
            // skipped silently.
            val effectAbsPath = resolveResPath(it?.path)
            if (effectAbsPath.isNullOrEmpty()
                    || !File(effectAbsPath).exists()
                    || !File(effectAbsPath).isFile) {
                return@forEach
            }
            // A null from addEffect also skips the entry, so no name, avatar or face data is
            // applied.
            val effect: SkyEffect = timeline.addEffect(parseEffectDescriptor(effectAbsPath, it))
                    ?: return@forEach
            effect.name = it.name
            // Unlike track and clip effects, timeline-level effects receive no applyVideoInputs
            // call.
            applyAvatarConfig(effect, it.faceMeshConfig)

            // Each face-detect entry is resolved against inputResPath. The non-null assertion
            // makes an unresolvable entry throw instead of being skipped.
            val faceFrameList = it.faceDetectFiles?.let { list ->
                ArrayList<String>(10).also { absPathList ->
                    list.forEach { t ->
                        absPathList.add(resolveResPath(t)!!)
                    }
                }
            }
            // Only a one-element list produces face data; see applyFaceFrameData.
            applyFaceFrameData(effect, faceFrameList)

            LogFacade.debug(TAG, "add Effect to TimeLine, effect_name=${it.name}")
        }
    }


    /**
     * 构建 Track 轨道
     */
    open fun buildTrack(track: TrackBean): SkyTrack? {
        // Type 1 appends a muted video track, type 3 an unmuted video track and type 2 an audio
        // track.
        val skyTrack: SkyTrack = when (track.type) {
            1 -> {
                timeline.appendVideoTrack().apply {
                    setMute(true)
                }
            }
            3 -> {
                timeline.appendVideoTrack().apply {
                    setMute(false)
                }
            }
            2 -> {
                timeline.appendAudioTrack()
            }
            else -> {
                // Any other type returns before anything is appended, so the timeline gets no
                // track for it.
                return null
            }
        }
        skyTrack.name = track.name
        // Holds one slot per clip bean, with null for clips whose file is missing. This keeps
        // transition indices aligned with the bean order, not with the clips actually appended. If
        // appendClip returns null, the whole method returns null although the track already exists
        // on the timeline.
        val clipList = java.util.ArrayList<SkyClip?>()
        track.clipList?.forEach testClip@{
            // path
            val clipFilePath = resolveResPath(it.path)

            // A missing clip file leaves a null slot and skips the rest of that clip's setup,
            // including its effects.
            if (clipFilePath.isNullOrEmpty() || !File(clipFilePath).exists() || !File(clipFilePath).isFile) {
                clipList.add(null)
                return@testClip
            }

            // append
            val clip: SkyClip = skyTrack.appendClip(SkyResource(clipFilePath),
                    buildTimeRange(it.trimStartTimeMs, it.trimEndTimeMs)) ?: return null

            // startTime
            if (it.startTimeMs > 0) {
                // Milliseconds are converted to seconds, so 2500 becomes 2.5. Clips with a start
                // of 0 or less stay where appendClip placed them.
                skyTrack.placeClip(clip, it.startTimeMs / 1000.0, 1)
            }

            // name
            clip.name = it.name

            // volume
            (clip as? SkyAudioClip)?.volume = it.volume / 100.0
            (clip as? SkyVideoClip)?.volume = it.volume / 100.0

            // newEffects
            it.effectList?.forEach { effectBean ->
                val effectAbsPath = resolveResPath(effectBean?.path)
                // Clip effects follow the same existence checks as track and timeline effects.
                if (effectAbsPath.isNullOrEmpty() || !File(effectAbsPath).exists() || !File(effectAbsPath).isFile) {
                    return@forEach
                }
                val effect = clip.addEffect(parseEffectDescriptor(effectAbsPath, effectBean))
                        ?: return@forEach
                effect.name = effectBean.name
                // Clip effects get the user input in slot 0 followed by their videos in later
                // slots; see applyVideoInputs.
                applyVideoInputs(effect, effectBean.videoList)
                applyAvatarConfig(effect, effectBean.faceMeshConfig)

                val faceFrameList = effectBean.faceDetectFiles?.let { list ->
                    ArrayList<String>(10).also { absPathList ->
                        list.forEach { temp ->
                            absPathList.add(resolveResPath(temp)!!)
                        }
                    }
                }
                applyFaceFrameData(effect, faceFrameList)
                LogFacade.debug(TAG, "add Effect to Clip , effect_name=${effectBean.name}")
            }
            // Only clips that were appended reach the list as non-null entries, matching the null
            // placeholders added earlier.
            clipList.add(clip)
            LogFacade.debug(TAG, "add Clip to Track , name=${it.name}")
        }

        // trans
        if (clipList.isNotEmpty()) {
            // it.index addresses clipList, so an index that is out of range or points at a null
            // slot is skipped. Transitions use applyTransition's defaults: type 1, duration 1 and
            // scales 1.0.
            track.transEffectList?.forEach testTrans@{
                val clip = clipList.getOrNull(it.index) ?: return@testTrans
                val effectAbsPath = resolveResPath(it.path)
                if (effectAbsPath.isNullOrEmpty() || !File(effectAbsPath).exists() || !File(effectAbsPath).isFile) {
                    return@testTrans
                }
                applyTransition(clip, effectAbsPath)
                LogFacade.debug(TAG, "add transEffect to Track , trans_name=${it.name}")
            }
        }

        // newEffects
        track.effectList?.forEach {
            // Track-level effects run after all clips and transitions, with the same handling as
            // clip effects.
            val effectAbsPath = resolveResPath(it?.path)
            if (effectAbsPath.isNullOrEmpty() || !File(effectAbsPath).exists() || !File(effectAbsPath).isFile) {
                return@forEach
            }
            val effect = skyTrack.addEffect(parseEffectDescriptor(effectAbsPath, it))
                    ?: return@forEach
            effect.name = it.name
            applyVideoInputs(effect, it.videoList)
            applyAvatarConfig(effect, it.faceMeshConfig)

            val faceFrameList = it.faceDetectFiles?.let { list ->
                ArrayList<String>(10).also { absPathList ->
                    list.forEach { t ->
                        absPathList.add(resolveResPath(t)!!)
                    }
                }
            }
            applyFaceFrameData(effect, faceFrameList)
            LogFacade.debug(TAG, "add Effect to Track , effect_name=${it.name}")
        }
        // The track is returned after clips, transitions and effects have been attached.
        return skyTrack
    }

    // ================================timeline 构建End=======================================

    // ================================effect 处理Start=======================================

    fun removeEffect(effectBean: SkyEffect?) = effectBean?.removeFromOwner()

    /**
     * 批量处理所有 effect 的资源
     */
    open fun prepareEffectInputs() {
        // step1. 处理外部资源文件
        copyExternalResources()

        // step2. 预处理其他
        onReset()
    }

    /**
     * 收集收集 timeline 里面在作用在 track、timeline、clip 的特效的数组。
     */
    open fun collectEffects(): ArrayList<SkyEffect> {
        // Order is timeline effects first, then for each track its own effects followed by the
        // effects of its clips. Name lookups in reloadFilterResByName depend on this order.
        val allEffects = arrayListOf<SkyEffect>()
        // timeline
        allEffects.addAll(timeline.effects)

        timeline.tracks.forEach tracks@{ track ->
            allEffects.addAll(track.effects)
            track.clips.forEach clips@{ clip ->
                allEffects.addAll(clip.effects)
            }
        }
        return allEffects
    }

    /**
     * 替换 旧的JSON 里面的 effect 的 input 里面的对应项的 resource
     */
    fun reloadFilterResByName(nameArray: List<String>, filePath: String, startTimeMs: Long, endTimeMs: Long, rect: SkyRect, width: Int, height: Int) {
        // An empty name list returns before effects are collected.
        if (nameArray.isEmpty()) {
            return
        }
        val allEffects = collectEffects()
        // Set together with inputItem on each match. Because it is only read when inputItem is
        // non-null, it always refers to the effect owning the current name's slot.
        var currentEffect: SkyEffect? = null
        // For each name, only the first matching input slot in collectEffects order is replaced.
        // Same-named slots in later effects stay untouched.
        nameArray.forEach { name ->
            var inputItem: SkyInputItem? = null
            for (effect in allEffects) {
                for (index in 0 until (effect.inputList?.numberOfItems()
                        ?: 0)) {
                    if (name == effect.inputList?.getItemAt(index)?.name) {
                        inputItem = effect.inputList?.getItemAt(index)
                        currentEffect = effect
                        break
                    }
                }
                if (inputItem != null) {
                    break
                }
            }

            inputItem?.apply {
                // Times are in milliseconds. For example, 1000 to 4000 becomes 1.0 to 4.0 seconds,
                // and values of 0 or less fall back as described in buildTimeRange.
                setAsResource(SkyResource(filePath), buildTimeRange(startTimeMs, endTimeMs))
                cropRect = rect
                // Resize happens after the crop is set. The commit then applies all three changes
                // to the owning effect.
                resize(width, height, 1)
                currentEffect?.inputList?.commit()
                LogFacade.info(TAG, "reload reloadFilterResByName success with $name")
            } ?: run {
                // A missing name is only logged; the loop carries on with the remaining names.
                LogFacade.fatal(TAG, "reload reloadFilterResByName fail with $name")
            }
        }
    }

    /**
     * Order matters here: reload first, then random params via updateParams, then face data, then
     * avatar config, which itself reloads again. Always returns true.
     */
    fun reloadFilter(skyFilter: SkyEffect, modificationCollector: ModificationCollector, uiInfo: UIInfoConf?): Boolean {
        skyFilter.reload()
        applyRandomFilterParam(skyFilter, uiInfo)

        val detectFileList = collectFaceDetectFiles(modificationCollector, uiInfo)
        applyFaceFrameData(skyFilter, detectFileList)
        applyAvatarConfig(skyFilter, uiInfo?.facemeshConfig)
        return true
    }

    /**
     * 构建新的 SkyEffectDescriptor 时候添加的 params.
     */
    fun buildEffectDescriptor(effectAbsPath: String, effectBean: EffectBean?)
            : SkyEffectDescriptor {

        // Differs from parseEffectDescriptor by always adding an inputList from buildInputList and
        // by applying mergedList whether or not videos are present.
        val effectDescriptor = SkyEffectDescriptor().apply {
            effectClassName = SkyApi.OrangeEffectClassName
        }
        val currentType: Int = 7
        // Without a bean, the descriptor carries only type, effectPath and the layout flag, with
        // no time range set.
        if (effectBean == null) {
            val params = HashMap<String, Any?>()
            params["type"] = currentType
            params["effectPath"] = effectAbsPath
            params["useTrackLayoutAndTransform"] = true
            effectDescriptor.params = params
            return effectDescriptor
        }
        val effectStartTime = effectBean.startTimeMs
        val effectDuration = effectBean.duration
        // For example, a start of 1500 ms with a duration of 3000 ms gives 1.5 to 4.5 seconds. A
        // duration of 0 or less gives an end of -1.0. The start is not clamped, unlike in
        // buildTimeRange.
        effectDescriptor.timeRange = SkyTimeRange((effectStartTime / 1000.0),
                if (effectDuration > 0) {
                    (effectStartTime + effectDuration) / 1000.0
                } else {
                    -1.0
                }
        )
        effectDescriptor.params = HashMap<String, Any?>().apply {
            put("type", currentType)
            put("effectPath", effectAbsPath)
            put("ofParam", effectBean.ofParams)
            put("useTrackLayoutAndTransform", true)
            put("inputList", buildInputList(effectAbsPath, effectBean))
        }
        // A non-empty mergedList overrides type 7 with 4 and stores the list under cropRect.
        if (!effectBean.mergedList.isNullOrEmpty()) {
            effectDescriptor.params["type"] = 4
            effectDescriptor.params["cropRect"] = effectBean.mergedList
        }
        // The params are serialised with Gson only for logging.
        val json = Gson().toJson(effectDescriptor.params)
        LogFacade.info(TAG, json)
        return effectDescriptor
    }

    /**
     * 构建新的 SkyEffectDescriptor 时候添加的 params.
     */
    fun parseEffectDescriptor(effectAbsPath: String, effectBean: EffectBean?): SkyEffectDescriptor {
        // Same descriptor shape as buildEffectDescriptor but without an inputList. Video inputs
        // are added later by applyVideoInputs on the created effect.
        val effectDescriptor = SkyEffectDescriptor().apply {
            effectClassName = SkyApi.OrangeEffectClassName
        }
        val currentType: Int = 7
        if (effectBean == null) {
            val params = HashMap<String, Any?>()
            params["type"] = currentType
            params["effectPath"] = effectAbsPath
            params["useTrackLayoutAndTransform"] = true
            effectDescriptor.params = params
            return effectDescriptor
        }
        val effectStartTime = effectBean.startTimeMs
        val effectDuration = effectBean.duration
        effectDescriptor.timeRange = SkyTimeRange((effectStartTime / 1000.0),
                if (effectDuration > 0) {
                    (effectStartTime + effectDuration) / 1000.0
                } else {
                    -1.0
                }
        )

        effectDescriptor.params = HashMap<String, Any?>().apply {
            put("type", currentType)
            put("effectPath", effectAbsPath)
            put("ofParam", effectBean.ofParams)
            put("useTrackLayoutAndTransform", true)
        }

        // mergedList is only honoured for effects with no videos; otherwise the type stays 7.
        if (effectBean.videoList.isNullOrEmpty()) {
            if (!effectBean.mergedList.isNullOrEmpty()) {
                effectDescriptor.params["type"] = 4
                effectDescriptor.params["cropRect"] = effectBean.mergedList
            }
        }
        val json = Gson().toJson(effectDescriptor.params)
        LogFacade.info(TAG, "parseSkyEffectDescriptor() : $json")
        return effectDescriptor
    }

    /**
     * 构建新的 SkyTransitionDescriptor 时候添加的 params.
     */
    fun createTransitionDescriptor(effectAbsPath: String,
                                   currentType: Int,
                                   effectOFParam: HashMap<String, Any>?,
                                   durationMs: Long,
                                   beforeClipScale: Float,
                                   afterClipScale: Float): SkyTransitionDescriptor {
        // step1.用来描述 effect 的文本描述，内有描述该转场特效信息。
        val params: MutableMap<String, Any> = HashMap()
        // The transition's params are kept in a plain map, separate from the descriptor fields set
        // below.
        params["effectPath"] = effectAbsPath
        params["type"] = currentType
        // ofParam is only added when a map is supplied, so a null argument leaves the key absent
        // rather than null.
        effectOFParam?.let {
            params["ofParam"] = effectOFParam
        }

        // step2. 拼装统一的转场描述
        return SkyTransitionDescriptor().apply {
            // duration takes the durationMs argument unchanged. The scales are copied from the
            // arguments.
            effectClassName = SkyApi.OrangeTransitionClassName

            duration = durationMs
            this.afterClipScale = afterClipScale
            this.beforeClipScale = beforeClipScale
            this.params = params
        }
    }

    // ================================effect 处理End=======================================

    // ================================其他转换处理Start=======================================

    /**
     * 转换检测到的人脸数据为SDK使用的格式
     *
     * @param currentFaceFrameDataArr 当前检测到的人脸数据
     * @return 返回转换好后的人脸数据
     */
    fun convertFaceData(currentFaceFrameDataArr: Venus2.VN2_FaceFrameDataArr): Venus.VN_FaceFrameDataArr {
        // Builds the format expected by the effect wrappers. Each face's fields are assigned one
        // by one from the detector result.
        val formatFaceFrameDataArr = Venus.VN_FaceFrameDataArr()
        formatFaceFrameDataArr.faceCount = currentFaceFrameDataArr.facesNum
        // The output array is sized from facesArr.size, while faceCount is taken from facesNum.
        // Both come from the detector result.
        val formatFaceFrameDataArray = arrayOfNulls<Venus.VN_FaceFrameData>(currentFaceFrameDataArr.facesArr.size)
        for (i in formatFaceFrameDataArray.indices) {
            formatFaceFrameDataArray[i] = Venus.VN_FaceFrameData()
            formatFaceFrameDataArray[i]!!.facePoints = currentFaceFrameDataArr.facesArr[i].faceLandmarks
            formatFaceFrameDataArray[i]!!.faceScores = currentFaceFrameDataArr.facesArr[i].faceLandmarkScores
            formatFaceFrameDataArray[i]!!.faceRect = currentFaceFrameDataArr.facesArr[i].faceRect
            formatFaceFrameDataArray[i]!!.faceLandmarksNum = currentFaceFrameDataArr.facesArr[i].faceLandmarksNum
            formatFaceFrameDataArray[i]!!.scores = currentFaceFrameDataArr.facesArr[i].faceScore
            formatFaceFrameDataArray[i]!!.closeLeftEye = currentFaceFrameDataArr.facesArr[i].closeLeftEye
            formatFaceFrameDataArray[i]!!.closeRightEye = currentFaceFrameDataArr.facesArr[i].closeRightEye
            formatFaceFrameDataArray[i]!!.blinkLeftEye = currentFaceFrameDataArr.facesArr[i].blinkLeftEye
            formatFaceFrameDataArray[i]!!.blinkRightEye = currentFaceFrameDataArr.facesArr[i].blinkRightEye
            formatFaceFrameDataArray[i]!!.openMouth = currentFaceFrameDataArr.facesArr[i].openMouth
            formatFaceFrameDataArray[i]!!.shakeHead = currentFaceFrameDataArr.facesArr[i].shakeHead
            formatFaceFrameDataArray[i]!!.nodHead = currentFaceFrameDataArr.facesArr[i].nodHead
            formatFaceFrameDataArray[i]!!.openCloseMouth = currentFaceFrameDataArr.facesArr[i].openCloseMouth
            formatFaceFrameDataArray[i]!!.smileScore = currentFaceFrameDataArr.facesArr[i].smileScore
            formatFaceFrameDataArray[i]!!.faceYaw = currentFaceFrameDataArr.facesArr[i].faceYaw
        }
        formatFaceFrameDataArr.faceItemArr = formatFaceFrameDataArray
        return formatFaceFrameDataArr
    }

    /**
     * 解码图片并检测其中的人脸数据，失败时返回 null
     */
    private fun detectFaceData(imagePath: String): Venus.VN_FaceFrameDataArr? {
        try {
            // decodeFile returns null for unreadable images, in which case no detection runs and
            // null is returned.
            val bitmap: Bitmap? = BitmapFactory.decodeFile(imagePath)
            if (bitmap != null) {
                // Recycled on both the success and the no-landmark path, after convertFaceData has
                // read the landmarks. Any exception is logged and turned into a null result.
                val landmarks = ServiceLocator.getInstance().getFaceDetectService().getLandmarksV2(bitmap)
                if (landmarks != null) {
                    val faceFrameDataArr = convertFaceData(landmarks)
                    recycleBitmap(bitmap)
                    return faceFrameDataArr
                }
                LogFacade.error(TAG, "getFaceData, getLandmarks() result is not VN_FaceFrameDataArr")
                recycleBitmap(bitmap)
            }
        } catch (e: Exception) {
            LogFacade.error(TAG, "getFaceData failed.", e)
        }
        return null
    }


    /***
     *  从当前序列中，找到需要重新导出的 Effect，并且更新他们里面的 OFParam 中的随机值
     */
    private fun applyRandomFilterParam(skyFilter: SkyEffect, uiInfo: UIInfoConf?) {
        // Nothing happens unless the UI info names at least one random parameter, either singly or
        // in the list.
        if (uiInfo == null || (uiInfo.randomFilterParam == null && uiInfo.randomFilterParams.isNullOrEmpty())) {
            return
        }
        val skyParams = skyFilter.params

        // Expects the ofParam entry to be the map type Gson produces when parsing JSON objects. A
        // null or empty map skips the update.
        val ofParams = skyParams["ofParam"] as LinkedTreeMap<String, Any?>?
        if (!ofParams.isNullOrEmpty()) {
            // A single value from 0 to 99 is drawn per call and written to every named key, so all
            // listed parameters share it.
            val randomValue = (Math.random() * 100).toInt()
            // 增加了不为空的判断，field is null or not with GSON.
            if (uiInfo.randomFilterParam?.isNotEmpty() == true) {
                ofParams[uiInfo.randomFilterParam] = randomValue
            }
            uiInfo.randomFilterParams?.forEach {
                ofParams[it] = randomValue
            }
            // The modified map is put back and pushed to the effect via updateParams.
            skyParams["ofParam"] = ofParams
            skyFilter.updateParams(skyParams)
        }
    }

    /**
     * 应用人脸数据到特效上，旨在让 OF 能够有效获取
     */
    private fun applyFaceFrameData(sourceEffect: SkyEffect?, detectFileList: List<String>?) {
        // A null effect is ignored, which lets callers pass results of addEffect directly.
        if (sourceEffect == null) {
            return
        }

        // No files means no detection. Exactly one file is detected and applied. Two or more are
        // logged and not applied.
        if (detectFileList.isNullOrEmpty()) {
            // 不需要 人脸侦测
        } else if (detectFileList.size == 1) {
            // 只有一张图片的人脸侦测
            val faceFrameDataArr = detectFaceData(detectFileList[0])
            if (faceFrameDataArr != null) {
                // Face data is only set when detection succeeded and the effect exposes an OF
                // wrapper.
                sourceEffect.getOFWrapper()?.setFaceFrameDataArray(faceFrameDataArr)
            }
        } else {
            LogFacade.fatal(TAG, "reloadFilter() 暂不支持多张图片的人脸数据传递")
        }
    }

    /**
     * 应用 3D ego 底模数据到特效上，旨在让 OF 能够有效获取
     */
    private fun applyAvatarConfig(sourceEffect: SkyEffect, avatarConfigBean: FaceMeshConfig?) {
        // A null config leaves the effect as it is without reloading.
        if (avatarConfigBean == null) {
            return
        }
        // The effect is reloaded whenever a config is given, even when it has no OF wrapper.
        val skyOfWrapper = sourceEffect.getOFWrapper()
        skyOfWrapper?.let {
            val avatarInfo = SkyOFWrapper.AvatarInfo()
            // Each avatar path must resolve; the non-null assertions throw otherwise.
            avatarInfo.imagePath = resolveResPath(avatarConfigBean.avatarImagePath)!!
            avatarInfo.modelPath = resolveResPath(avatarConfigBean.avatarModelPath)!!
            avatarInfo.outputFilePath = resolveResPath(avatarConfigBean.avatarOutputFile)!!
            skyOfWrapper.avatarInfo = avatarInfo
        }
        sourceEffect.reload()
    }

    /**
     * 若收集器有记录过当前主题要做人脸数据的路径，则先转换成当前可用的相对路径。
     */
    private fun collectFaceDetectFiles(modificationCollector: ModificationCollector, uiInfo: UIInfoConf?)
            : ArrayList<String>? {
        // The single faceDetectFile comes first, followed by faceDetectFiles. No file in either
        // returns null, so applyFaceFrameData does nothing.
        val nameArray = ArrayList<String>()
        uiInfo?.faceDetectFile?.let { nameArray.add(it) }
        uiInfo?.faceDetectFiles?.let { nameArray.addAll(it) }
        if (nameArray.isEmpty()) {
            return null
        }

        val realPathList = ArrayList<String>()
        nameArray.forEach {
            // If the user replaced this resource, the collector's recorded destination path is
            // used instead of the template file.
            var tempFilePath = resolveResPath(it)!!
            tempFilePath = modificationCollector.findModification(tempFilePath)?.dstPath
                    ?: tempFilePath
            realPathList.add(tempFilePath)
        }
        // The log shows the configured names, not the resolved or substituted paths.
        LogFacade.info(TAG, "getFaceDetectFileList() ${nameArray.joinToString()}")
        return realPathList
    }

    companion object Companion {
        private const val TAG = "TimelineController"

        /**
         * 转换Rect为scope使用的Rect，包含xywh四个属性，分别除于整个范围的宽和高。
         */
        fun toNormalizedRect(rect: Rect?, width: Int, height: Int): SkyRect {
            // For example, Rect(100, 50, 300, 250) in a 1000×500 frame gives x 0.1, y 0.1, width
            // 0.2 and height 0.4. A null rect or zero size returns a SkyRect with its own
            // defaults.
            val convertedRect = SkyRect()

            if (rect != null && width != 0 && height != 0) {
                convertedRect.x = rect.left.toDouble() / width.toDouble()
                convertedRect.y = rect.top.toDouble() / height.toDouble()
                convertedRect.width = rect.width().toDouble() / width.toDouble()
                convertedRect.height = rect.height().toDouble() / height.toDouble()
            }

            return convertedRect
        }

    }

    /**
     * 解析当前资源路径
     */
    private fun resolveResPath(originResPath: String?) = VideoEditOptions.getResAbsolutePath(inputResPath, originResPath)


    /**
     * 用于生成 [com.yy.skymedia.SkyResource]、[com.yy.skymedia.SkyTimeRange] 用到的时间对象.
     */
    private fun buildTimeRange(startTimeMs: Long, endTimeMs: Long): SkyTimeRange {
        // Milliseconds become seconds. A start of 0 or less becomes 0.0 and an end of 0 or less
        // becomes -1.0, so the defaults (-1, -1) give 0.0 to -1.0.
        return SkyTimeRange(
                if(startTimeMs <= 0) 0.0 else (startTimeMs / 1000.0),
                if(endTimeMs <= 0) -1.0 else (endTimeMs/ 1000.0)
        )
    }

    /**
     * Names are looked up on the whole timeline. Only objects whose objectType is 2 get the new
     * resource. Crop and resize apply only to video clips, using the full-frame rect and 0×0 size
     * by default.
     */
    fun reloadClips(nameArray: List<String>, filePath: String, startTimeMs: Long = -1, endTimeMs: Long = -1, rect: SkyRect = SkyRect(0.0, 0.0, 1.0, 1.0),width: Int = 0, height: Int = 0) {
        nameArray.forEach testClip@{name ->
            val targetObject = timeline.findObjectByName(name)
            if (targetObject?.objectType == 2) {
                (targetObject as? SkyClip)?.updateResource(SkyResource(filePath), buildTimeRange(startTimeMs, endTimeMs))
                if (targetObject is SkyVideoClip) {
                    targetObject.cropRect = rect
                    targetObject.resize(width, height, 1)
                    LogFacade.info(TAG, "reload SkyVideoClip = $name")
                }
            }
        }
    }

    // ================================其他转换处理End=======================================

    /**
     * 应用转场
     */
    fun applyTransition(clip: SkyClip, effectAbsPath: String,
                        currentType: Int = 1,
                        effectOFParam: HashMap<String, Any>? = null,
                        durationMs: Long = 1,
                        beforeClipScale: Float = 1.0f,
                        afterClipScale: Float = 1.0f): SkyTransition
    {
        // The transition is attached after the given clip, and setTransitionAfter's result is
        // returned.
        return clip.setTransitionAfter(createTransitionDescriptor(effectAbsPath, currentType, effectOFParam, durationMs, beforeClipScale, afterClipScale))
    }

    /**
     * A null or empty list, or an effect without an input list, leaves the effect unchanged.
     */
    fun applyVideoInputs(effect: SkyEffect, videoList: List<EffectVideoBean>?) {
        if (videoList!= null && videoList.isNotEmpty()) {
            val inputList = effect.inputList ?: return
            // Reserves one slot more than the video count: slot 0 is set as the user input, and
            // slots 1 to n take the videos in order. For example, two videos give three slots.
            inputList.ensureNumber(videoList.size + 1)
            inputList.getItemAt(0)?.setAsUser()
            videoList.forEachIndexed { index, effectVideoBean ->
                inputList.getItemAt(index + 1)?.setName(effectVideoBean.name)
                // Video paths resolve against inputResPath and must resolve, or the assertion
                // throws. Start and end go through buildTimeRange.
                inputList.getItemAt(index + 1)?.setAsResource(SkyResource(resolveResPath(effectVideoBean.videoPath)!!),
                        buildTimeRange(effectVideoBean.startTime, effectVideoBean.endTime))
            }
            // A single commit after all slots are set applies the whole input layout at once.
            inputList.commit()
        }
    }
}
