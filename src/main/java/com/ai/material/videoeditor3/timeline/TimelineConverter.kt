/*
 * Turns the raw template inputs, the video input parsed from the UI info and the optional UI info
 * itself into a TimelineConfig of audio and video tracks plus a SkyInputConfig of named file
 * entries. buildTimeline does all the work in order: it fills the video size and frame rate, adds
 * the background music and the other music tracks, and then adds the source video track with one
 * effect. Only after that effect exists does it register every input-related file under the
 * effect's name. The add*Entry helpers append to the shared entry list and bump idCounter. Every
 * name comes from randomUuid, and each entry reuses its clip's or effect's name, so the two
 * configs pair up by name.
 */
package com.ai.material.videoeditor3.timeline

import com.ycloud.api.process.MediaProbe
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.VideoInputBean
import com.yy.bi.videoeditor.pojo.timeline.ClipBean
import com.yy.bi.videoeditor.pojo.timeline.EffectBean
import com.yy.bi.videoeditor.pojo.timeline.EffectVideoBean
import com.yy.bi.videoeditor.pojo.timeline.MergedVideoRect
import com.yy.bi.videoeditor.pojo.timeline.SkyInputConfig
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.timeline.TrackBean
import com.yy.bi.videoeditor.pojo.uiinfo.MergedVideo
import com.yy.bi.videoeditor.pojo.uiinfo.MergedVideoConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

import app.text.path.toDashPath

/**
 * 1.tracks
 * 2.uiinfo -> entry
 * 3.raw input -> entry
 */
class TimelineConverter {
    /**
     * Result of buildTimeline; the entry names in skyInputConfig are the same strings used as
     * clip, effect and effect-video names in timelineConfig.
     */
    data class CovertResult(
        val timelineConfig: TimelineConfig,
        val skyInputConfig: SkyInputConfig
    )

    /**
     * Chosen once per buildTimeline call. MergedVideoEffect gives the effect a rect list and no
     * extra videos, while NormalEffect gives it the extra videos from buildEffectVideos.
     */
    enum class VideoEffectType {
        NormalEffect, // 需要添加原视频 clip
        MergedVideoEffect
    }

    /**
     * Incremented once for each entry an add*Entry method actually appends. It is shared by all
     * calls on this instance and is never reset here.
     */
    @JvmField
    val idCounter = AtomicInteger(0)
    /**
     * Synchronized on the converter instance; every track, clip, effect and effect-video name in
     * this class comes from here.
     */
    fun randomUuid(): String = synchronized(this) { UUID.randomUUID().toString() }

    //inputBean: 原始输入
    //videoInputBean: UIInfo 解析出来的内容
    //uiInfo: uiinfo json
    fun buildTimeline(
        inputList: List<InputBean>,
        videoInputBean: VideoInputBean,
        uiInfo: UIInfoConf?,
        inputResPath: String
    ): CovertResult {
        val timelineConfig = TimelineConfig()
        timelineConfig.trackList = arrayListOf()
        timelineConfig.effectList = arrayListOf()

        val skyInputConfig = SkyInputConfig()
        skyInputConfig.entries = arrayListOf()

        var videoEffectType = VideoEffectType.NormalEffect
        val mergedVideoConfig: MergedVideo? = uiInfo?.videoConfig?.mergedVideo
        // Elvis binds tighter than >=, so this reads (count ?: 1) >= 2. A missing count counts as
        // one, so count 3 selects merged mode while null or 1 keeps normal mode.
        val mergedVideoConf = if (mergedVideoConfig?.videoConfig?.count ?: 1 >= 2) mergedVideoConfig?.videoConfig else null
        val mergedVideoRectList = if (mergedVideoConf != null) {
            videoEffectType = VideoEffectType.MergedVideoEffect
            convertRectList(mergedVideoConf.rect)
        } else null

        val ofParams = HashMap<String, Any>()
        uiInfo?.run {
            // 随机数
            val rnd = (100 * Math.random()).toInt()
            // rnd lies in 0..99, and the single key and every key in the list all receive the same
            // value. The same map instance is later handed to the effect.
            if (randomFilterParam?.isNotEmpty() == true) {
                ofParams[randomFilterParam] = rnd
            }
            if (randomFilterParams != null) {
                for (key in randomFilterParams) {
                    ofParams[key] = rnd
                }
            }
        }

        // 记录音频路径
        val audioPaths = arrayListOf<String>()
        /** start: 填充 video params */
        uiInfo?.videoConfig?.mergedVideo?.run {
            // Output width and height come from the first rect. If rect is null the block exits
            // early, width stays 0 and the probe fallback below fills the params.
            val rect = videoConfig?.rect ?: return@run
            // 合成视频宽
            timelineConfig.videoParams.width = rect[0]?.width ?: 0
            // 合成视频高
            timelineConfig.videoParams.height = rect[0]?.height ?: 0
            // 添加视频路径
            val mergeVideoPath = resolveAbsolutePath(inputResPath, url)?.let {
                // The merged url, resolved against inputResPath, is used only if that file exists.
                // Otherwise the frame rate is probed from the source video.
                if (File(it).exists()) it else null
            } ?: resolveAbsolutePath(inputResPath, videoInputBean.videoPath)
            // 多路合成视频
            val mergedVideoInfo = MediaProbe.getMediaInfo(mergeVideoPath, false)
            // 合成视频fps
            timelineConfig.videoParams.frameRate = mergedVideoInfo?.frameRate ?: 30.0
        }
        // Width is still 0 when there is no merged config, rect is null, or the first rect is
        // missing or has zero width. Size and fps then come from the source video, whose probe
        // result is used without a null check.
        if (timelineConfig.videoParams.width == 0) {
            val videoInfo = MediaProbe.getMediaInfo(resolveAbsolutePath(inputResPath, videoInputBean.videoPath), false)
            // 原始视频宽
            timelineConfig.videoParams.width = videoInfo.width
            // 原始视频高
            timelineConfig.videoParams.height = videoInfo.height
            // 原始视频fps
            timelineConfig.videoParams.frameRate = videoInfo.frameRate
        }
        /** end: 填充 video params */

        val bgMusicPath = videoInputBean.videoMusic?.bgMusic?.path
        // One counter hands out track, clip and effect ids in creation order. With background
        // music, its track gets 0 and its clip 1, and the next music track gets 2 with clip 3.
        var trackId = 0L
        if (!bgMusicPath.isNullOrEmpty()) {
            /**
             * 1.背景音乐
             */
            timelineConfig.trackList.add(TrackBean().apply {
                id = trackId++
                name = randomUuid()
                type = 2 // audio
                layerIndex = layerIndex++
                clipList = arrayListOf()
                clipList.add(ClipBean().apply {
                    id = trackId++
                    type = 3 // audio
                    name = randomUuid()
                    path = bgMusicPath
                    speed = 1f
                    // Null volume becomes 100 and other values are bounded to 0..100.
                    volume = videoInputBean.videoMusic?.bgMusic?.vol.clamp()
                    audioPaths += path
                    // Inside ClipBean.apply, name and path resolve to the clip's own fields, so
                    // the entry carries the clip's name.
                    addTrackEntry(skyInputConfig, name, path = path)
                })
            })
        }
        uiInfo?.musicConfig?.musics?.run {
            for (music in this) {
                val mPath = music.name
                // The music name field is used as a file path. A music path equal to the
                // background music path is skipped so that file does not get a second track.
                if (!mPath.isNullOrEmpty() && mPath != bgMusicPath) {
                    /**
                     * 2. 音乐
                     */
                    timelineConfig.trackList.add(TrackBean().apply {
                        id = trackId++
                        this.name = randomUuid()
                        type = 2 // audio
                        layerIndex = layerIndex++
                        clipList = arrayListOf()
                        clipList.add(ClipBean().apply {
                            id = trackId++
                            type = 3 // audio
                            this.name = randomUuid()
                            this.path = mPath
                            this.speed = 1f
                            this.volume = 100
                            // A begin time of zero or less starts the clip at 0.
                            this.startTimeMs = if (music.beginTime > 0) music.beginTime.toLong() else 0
                            audioPaths += path
                            addTrackEntry(skyInputConfig, this.name, path = this.path)
                        })
                    })
                }
            }
        }

        // Set only when an effect bean is built. The !! read after the video block relies on that.
        var trackEffectName: String? = null
        videoInputBean.videoPath?.takeIf { it.isNotEmpty() }?.let {
            /**
             * 3. 原视频
             */
            val clipTrackBean = TrackBean().apply {
                id = trackId++
                this.name = randomUuid()
                type = 3 // video
                layerIndex = layerIndex++
                clipList = arrayListOf()
            }
            val clipBean = ClipBean().apply {
                id = trackId++
                type = 1 // video
                name = randomUuid()
                path = it
                speed = 1f
                volume = videoInputBean.videoMusic?.originalMusic?.vol.clamp()
                audioPaths += path
                // Registers the source video under the clip's name; the path also goes into
                // audioPaths so the input loop will not register it again.
                addClipEntry(skyInputConfig, name, path = path)
            }
            // In merged mode the clip is added even when videoEffect is empty; the effect, when
            // present, carries mergedVideoRectList instead of a videoList.
            if (videoEffectType == VideoEffectType.MergedVideoEffect) {
                // 多路合成特效
                if (!videoInputBean.videoEffect.isNullOrEmpty()) {
                    clipBean.effectList = arrayListOf(EffectBean().apply {
                        id = trackId++
                        name = randomUuid()
                        path = videoInputBean.videoEffect
                        // 特效开始时间
                        startTimeMs = 0L
                        mergedList = mergedVideoRectList
                        this.ofParams = ofParams
                        faceMeshConfig = uiInfo?.facemeshConfig
                        // A single faceDetectFile takes priority, wrapped in a one-item list.
                        // Otherwise the faceDetectFiles list is used as is.
                        faceDetectFiles = uiInfo?.faceDetectFile?.let { file -> arrayListOf(file) } ?: uiInfo?.faceDetectFiles
                        trackEffectName = this.name
                        // Recording the effect path stops addUniqueEntry from registering it a
                        // second time.
                        audioPaths += path
                        addEntry(skyInputConfig, name, path = path)
                    },)
                }

                clipTrackBean.clipList.add(clipBean)
            }else {
                // 特效
                videoInputBean.videoEffect?.takeIf { it.isNotEmpty() }?.let { mPath ->
                    clipBean.effectList = arrayListOf(EffectBean().apply {
                        id = trackId++
                        name = randomUuid()
                        path = mPath
                        // 特效开始时间
                        startTimeMs = 0L
                        this.ofParams = ofParams
                        faceMeshConfig = uiInfo?.facemeshConfig
                        faceDetectFiles = uiInfo?.faceDetectFile?.let { file -> arrayListOf(file) } ?: uiInfo?.faceDetectFiles
                        // Here `it` is the source video path from the outer let. buildEffectVideos
                        // skips any UI video that resolves to that same file.
                        videoList = buildEffectVideos(uiInfo, inputResPath, it, skyInputConfig)
                        trackEffectName = this.name
                        audioPaths += path
                        addEntry(skyInputConfig, name, path = path)
                    },)
                }

                clipTrackBean.clipList.add(clipBean)
            }

            timelineConfig.trackList.add(clipTrackBean)

            // 如果 video config有音乐，所有音乐都添加上去
            uiInfo?.videoConfig?.videos?.run {
                for (video in this) {
                    if (video.audioEnable) {
                        // These are pre-increments after earlier post-increments. If trackId holds
                        // 5, the track gets 6 and the clip 7, in argument order. The path prefers
                        // videoPath and falls back to filePath.
                        addAudioTrack(timelineConfig, skyInputConfig, path = video.videoPath ?: video.filePath, trackId = ++trackId, clipId = ++trackId)
                    }
                }
            }
        }

        // 设置输入
        val effectName = trackEffectName!!
        for (input in inputList) {
            // Each candidate path is skipped when it is null, empty or already in audioPaths.
            addUniqueEntry(skyInputConfig, audioPaths, effectName, path = input.path)
            addUniqueEntry(skyInputConfig, audioPaths, effectName, path = input.serverPath)
            addUniqueEntry(skyInputConfig, audioPaths, effectName, path = input.sky)
            addUniqueEntry(skyInputConfig, audioPaths, effectName, path = input.hair)
            addUniqueEntry(skyInputConfig, audioPaths, effectName, path = input.clothes)
            addUniqueEntry(skyInputConfig, audioPaths, effectName, path = input.cartoon)
            addUniqueEntry(skyInputConfig, audioPaths, effectName, path = input.comic)
            addUniqueEntry(skyInputConfig, audioPaths, effectName, path = input.uiinfoPath)
            // Sidecar file named by appending the suffix to the full input path.
            addUniqueEntry(skyInputConfig, audioPaths, effectName, path = input.path + ".oflrc")
            if (input.needFace) {
                addUniqueEntry(
                    skyInputConfig,
                    audioPaths,
                    effectName,
                    path = input.path.substringBeforeLast('.') + ".landmark"
                )
            }
            if (input.needSegmentMask || input.needCatDogMask) {
                addUniqueEntry(
                    skyInputConfig,
                    audioPaths,
                    effectName,
                    path = input.path.substringBeforeLast('.') + "_mask.png"
                )
            }
            // Registers the local copy of each server output parameter.
            input.serverOutputCfg?.params?.run {
                for (p in this) {
                    addUniqueEntry(skyInputConfig, audioPaths, effectName, path = p.localPath)
                }
            }
            // Each multiPath item gets the same treatment as the main input, except that only
            // needSegmentMask adds a mask.
            input.multiPath?.run {
                for (p in this) {
                    addUniqueEntry(skyInputConfig, audioPaths, effectName, path = p.path)
                    addUniqueEntry(skyInputConfig, audioPaths, effectName, path = p.comic)
                    addUniqueEntry(skyInputConfig, audioPaths, effectName, path = p.cartoon)
                    if (p.needFace) {
                        addUniqueEntry(
                            skyInputConfig,
                            audioPaths,
                            effectName,
                            path = p.path.substringBeforeLast('.') + ".landmark"
                        )
                    }
                    if (p.needSegmentMask) {
                        addUniqueEntry(
                            skyInputConfig,
                            audioPaths,
                            effectName,
                            path = p.path.substringBeforeLast('.') + "_mask.png"
                        )
                    }
                }
            }
        }
        return CovertResult(timelineConfig, skyInputConfig)
    }

    /**
     * The add*Entry methods share one body. Each appends one entry whose name list holds the given
     * name and whose path is the given path.
     */
    fun addTrackEntry(skyInputConfig: SkyInputConfig, randomUuid: String, path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }

        // Nothing is appended and idCounter is not bumped when entries is null.
        skyInputConfig.entries?.run {
            val entry = SkyInputConfig.Entry()
            idCounter.incrementAndGet()
            entry.name = listOf(randomUuid)
            entry.path = path
            this.add(entry)
        }
    }

    fun addClipEntry(skyInputConfig: SkyInputConfig, randomUuid: String, path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }

        skyInputConfig.entries?.run {
            val entry = SkyInputConfig.Entry()
            idCounter.incrementAndGet()
            entry.name = listOf(randomUuid)
            entry.path = path
            this.add(entry)
        }
    }

    fun addEntry(skyInputConfig: SkyInputConfig, trackEffectId: String, path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }

        skyInputConfig.entries?.run {
            val entry = SkyInputConfig.Entry()
            idCounter.incrementAndGet()
            entry.name = listOf(trackEffectId)
            entry.path = path
            this.add(entry)
        }
    }

    /**
     * The caller supplies the ids. The clip name prefixes the toDashPath result to a fresh UUID,
     * and the entry is registered under that clip name with volume fixed at 100.
     */
    fun addAudioTrack(timelineConfig: TimelineConfig, skyInputConfig: SkyInputConfig, trackId: Long, clipId: Long, path: String) {
        timelineConfig.trackList.add(TrackBean().apply {
            id = trackId
            name = randomUuid()
            type = 2 // audio
            layerIndex = layerIndex++
            clipList = arrayListOf()
            clipList.add(ClipBean().apply {
                id = clipId
                type = 3 // audio
                name = "${toDashPath(path)}${randomUuid()}"
                this.path = path
                speed = 1f
                volume = 100
                startTimeMs = 0
                addTrackEntry(skyInputConfig, name, path = this.path)
            })
        })
    }

    /**
     * paths is only read, never extended, so the same path appearing in two inputs yields two
     * entries.
     */
    fun addUniqueEntry(skyInputConfig: SkyInputConfig, paths: ArrayList<String>, randomUuid: String, path: String?) {
        if (path.isNullOrEmpty() || paths.contains(path))return
        addEntry(skyInputConfig, randomUuid, path = path)
    }

    /**
     * Maps null to 100. Otherwise the value is bounded, so 150 becomes 100 and -5 becomes 0.
     */
    fun Int?.clamp(): Int = this?.let { Math.max(0, Math.min(100, it)) } ?: 100

    /**
     * Both inputs are handed on unchanged to VideoEditOptions.getResAbsolutePath.
     */
    fun resolveAbsolutePath(basePath: String?, path: String?): String? {
        return VideoEditOptions.getResAbsolutePath(basePath, path)
    }

    /**
     * A null list gives null. Otherwise each rect's x, y, width and height are copied into the
     * timeline rect type, keeping the list order.
     */
    fun convertRectList(
        list: List<MergedVideoConfig.MergedVideoRect>?
    ): ArrayList<MergedVideoRect>? {
        if (list == null) {
            return null
        }
        return ArrayList<MergedVideoRect>(list.size).apply {
            for (rect in list) {
                val item = MergedVideoRect().apply {
                    x = rect.x
                    y = rect.y
                    width = rect.width
                    height = rect.height
                }
                add(item)
            }
        }
    }

    // 返回特效中用到的其他视频, 原视频除外
    fun buildEffectVideos(
        uiInfo: UIInfoConf?,
        inputResPath: String,
        originalVideoPath: String,
        skyInputConfig: SkyInputConfig
    ): ArrayList<EffectVideoBean>? {
        val videos = uiInfo?.videoConfig?.videos
        // Without UI videos the effect gets no videoList at all, rather than an empty one.
        if (videos.isNullOrEmpty()) {
            return null
        }
        val originalAbsolutePath = resolveAbsolutePath(inputResPath, originalVideoPath)

        val effectVideoBeans = ArrayList<EffectVideoBean>()

        for (video in videos) {
            val filePath = resolveAbsolutePath(inputResPath, video.filePath)
            // Comparison uses the resolved filePath, so a UI entry naming the source video by a
            // different relative form is still skipped.
            if (filePath == null || filePath == originalAbsolutePath) {
                continue
            }

            val effectVideoBean = EffectVideoBean()
            val randomUuid = randomUuid()
            effectVideoBean.name = randomUuid
            // Stores videoPath when present, even though the skip test above used filePath.
            effectVideoBean.videoPath = video.videoPath ?: video.filePath
            effectVideoBean.startTime = video.startTime
            effectVideoBean.beginTime = video.beginTime
            effectVideoBean.endTime = video.endTime
            effectVideoBean.audioEnable = video.audioEnable

            // Each extra video gets its own entry under its fresh UUID name. An empty stored path
            // adds no entry, but the bean is still kept.
            addClipEntry(skyInputConfig, randomUuid = randomUuid, path = effectVideoBean.videoPath)
            // 添加素材
            effectVideoBeans.add(effectVideoBean)
        }
        // This can be an empty list when every UI video was skipped.
        return effectVideoBeans
    }
}
