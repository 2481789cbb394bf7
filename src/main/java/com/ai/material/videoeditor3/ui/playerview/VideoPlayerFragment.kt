/*
 * Hosts a SkyEditPlayerView that plays the timeline owned by a TimelineController, and passes
 * track, effect, clip-reload and export calls on to that controller or to the view model.
 * initTimeline needs the player that onViewCreated assigns, and must run before onResume or
 * onDestroy, which read the lateinit controller. The controller is reused from
 * TimelineControllerCache by input resource path, or built and cached, and onDestroy releases that
 * key. Two flags carry playback intent: needPlayWhenPrepared defers startPlay until the surface
 * reports prepared, and needPlayWhenResume carries the playing state across onPause/onResume,
 * which detach and reattach the timeline.
 */
package com.ai.material.videoeditor3.ui.playerview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ads.SurfaceCallbackAdapter
import app.log2.LogFacade
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.timeline.TimelineController
import com.ai.material.videoeditor3.timeline.TimelineControllerCache
import com.ai.material.videoeditor3.ui.VEBaseFragment
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.timeline.SkyTimelineJSON
import com.yy.bi.videoeditor.pojo.timeline.TimelineConfig
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf
import com.yy.skymedia.SkyAudioTrack
import com.yy.skymedia.SkyEditPlayerView
import com.yy.skymedia.SkyEffect
import com.yy.skymedia.SkyEffectDescriptor
import com.yy.skymedia.SkyEncodingParams
import com.yy.skymedia.SkyTrack
import com.yy.skymedia.SkyVideoTrack
import java.io.File
import export.ExportCallback
import kotlinx.android.synthetic.main.video_editor_3_video_player_fragment.*

open class VideoPlayerFragment : VEBaseFragment(), PlayerCallbacks.PlayerStateListener,
    PlayerCallbacks.PlayerProgressListener,
    PlayerCallbacks.PlayerCompletionListener {

    /**
     * 时间线控制器
     */
    private lateinit var timelineController: TimelineController

    // Reading this before initTimeline has assigned the controller throws, because the backing
    // field is lateinit.
    val timeline: TimelineController
        get() = timelineController

    /**
     * 播放器
     */
    private lateinit var player: SkyEditPlayerView

    /**
     * 是否需要在播放器准备好之后播放
     */
    private var needPlayWhenPrepared = false

    /**
     * 是否需要在播放器恢复之后继续播放
     */
    private var needPlayWhenResume = false

    /**
     * 播放器是否准备好
     */
    private var isPlayerPrepared = false

    // Scoped to this fragment through viewModels(); export and export cancellation are delegated
    // to it.
    private val viewModel: VideoPlayerViewModel by viewModels()

    // Updated with postValue from the play-state listener, so the listener may run off the main
    // thread.
    private val _isPlayingLiveData = MutableLiveData<Boolean>()

    /**
     * 是否正在播放。
     */
    val isPlayingLiveData: LiveData<Boolean>
        get() = _isPlayingLiveData

    /**
     * 是否正在播放中。
     */
    val isPlaying: Boolean
        get() = player.isPlaying

    // A null descriptor returns null without touching the timeline; otherwise the timeline creates
    // the effect and returns it.
    override fun addFilter(descriptor: SkyEffectDescriptor?): SkyEffect? {
        if (descriptor == null) {
            return null
        }
        return timelineController.timeline.addEffect(descriptor)
    }

    override fun appendAudioTrack(): SkyAudioTrack? {
        return timelineController.timeline.appendAudioTrack()
    }

    override fun appendVideoTrack(): SkyVideoTrack? {
        return timelineController.timeline.appendVideoTrack()
    }

    /**
     * 取消导出。
     */
    override fun cancelExport() {
        viewModel.cancelExport()
    }

    override fun exportVideo(
        file: File,
        encodingParams: SkyEncodingParams,
        isTestExport: Boolean,
        exportCallback: ExportCallback?
    ) {
        // The current timeline is passed along with the output file and encoding parameters; the
        // callback may be null.
        viewModel.exportVideo(
            timelineController.timeline,
            file,
            encodingParams,
            isTestExport,
            exportCallback
        )
    }

    /**
     * 通过名称查找滤镜。
     */
    override fun findFilterByName(name: String?): SkyEffect? {
        if (name == null) {
            return null
        }
        // The name may match any kind of timeline object, so the result is filtered below.
        val obj = timelineController.timeline.findObjectByName(name)
        if (obj != null) {
            // Only an object whose type code is 3 and which is also a SkyEffect is returned; any
            // other match yields null.
            if (obj.getObjectType() == 3 && obj is SkyEffect) {
                return obj
            }
        }
        return null
    }

    override fun findTrackByName(name: String): SkyTrack? {
        return timelineController.timeline.findTrackByName(name)
    }

    /**
     * 初始化时间线。
     *
     * @param skyTimelineJSON 时间线配置信息。
     * @param timelineConfig  时间线配置信息。
     * @param inputResPath    素材包路径。
     */
    override fun initTimeline(
        skyTimelineJSON: SkyTimelineJSON?,
        timelineConfig: TimelineConfig?,
        inputResPath: String
    ) {
        // On a cache hit the existing controller is acquired as is, so skyTimelineJSON and
        // timelineConfig are not applied to it.
        if (TimelineControllerCache.contains(inputResPath)) {
            timelineController = TimelineControllerCache.acquire(inputResPath)!!
        } else {
            // 构建 sky res 存储路径。
            val cacheResPath =
                appContext.cacheDir.absolutePath + File.separator + "sky_material_cache"
            // Converted resources are stored in a fixed folder under the app cache directory; the
            // timeline is built only on this uncached path.
            timelineController = TimelineController(inputResPath, cacheResPath)
            timelineController.buildTimeline(skyTimelineJSON, timelineConfig)

            // Cached under the same inputResPath key that onDestroy releases.
            TimelineControllerCache.put(inputResPath, timelineController)
        }

        // 绑定 timeline
        player.attachTimeline(timelineController.timeline)
        // setNumberOfLoops can replace this value later; calling initTimeline again sets it back.
        player.numberOfLoops = -1

        // Pause shows the play button (when enabled) and posts false, Playback hides it and posts
        // true; every other state is ignored.
        player.onPlayStateListener = SkyEditPlayerView.OnPlayStateListener { _, state ->
            when (state) {
                SkyEditPlayerView.PlayState.Pause -> {
                    if (enablePlayButton) {
                        playButton?.visibility = View.VISIBLE
                    }
                    _isPlayingLiveData.postValue(false)
                }
                SkyEditPlayerView.PlayState.Playback -> {
                    if (enablePlayButton) {
                        playButton?.visibility = View.GONE
                    }
                    _isPlayingLiveData.postValue(true)
                }
                else -> {
                }
            }
        }

        player.onCompletionListener = SkyEditPlayerView.OnCompletionListener {
            LogFacade.debug(TAG, "onCompletionListener() called")
        }

        player.onProgressListener = SkyEditPlayerView.OnProgressListener { _, _ ->
        }

        // The player's readiness comes only from these surface callbacks; pause and startPlay
        // consult isPlayerPrepared.
        player.onSurfaceHolderCallback = object : SurfaceCallbackAdapter() {
            override fun onSurfaceAvailable(isPrepared: Boolean) {
                LogFacade.info(
                    TAG,
                    "onSurfaceChanged, isPrepared=$isPrepared, needPlay=$needPlayWhenPrepared"
                )
                isPlayerPrepared = isPrepared

                // Runs a start that was deferred because startPlay was called before the surface
                // was ready.
                if (isPrepared && needPlayWhenPrepared) {
                    startPlay()
                }
            }

            override fun surfaceDestroyed(holder: SurfaceHolder?) {
                super.surfaceDestroyed(holder)
                isPlayerPrepared = false
                // Marking a pending play means the next prepared surface restarts playback from
                // position 0 through startPlay, unless pause clears the flag first.
                needPlayWhenPrepared = true
            }
        }
    }

    override fun numberOfTracks(): Int {
        return timelineController.timeline.numberOfTracks()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.video_editor_3_video_player_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogFacade.info(TAG, "onDestroy() is called.")
        // Export is cancelled before the cache entry is released.
        cancelExport()
        pause()

        // 释放缓存中的 timeline
        TimelineControllerCache.release(timelineController.inputResPath)
    }

    override fun onPause() {
        super.onPause()
        // Records whether playback was running so onResume can continue it; the play button is
        // shown because playback stops here.
        if (isPlaying) {
            pause()
            if (enablePlayButton) {
                playButton?.visibility = View.VISIBLE
            }
            needPlayWhenResume = true
        } else {
            needPlayWhenResume = false
        }

        // detach timeline
        player.detachTimeline()
    }

    override fun onResume() {
        super.onResume()

        // attach timeline
        player.attachTimeline(timelineController.timeline)

        if (needPlayWhenResume) {
            // resume continues from the current position, with no seek to 0.
            resume()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The player must be assigned here before initTimeline or any playback call uses it.
        player = skyEditPlayerView
        player.setOnClickListener {
            // A tap on the video can only pause, and only while playing with touch-to-pause
            // enabled; it never starts playback.
            if (isPlaying && enableTouchToPause) {
                pause()
            }
        }
        playButton?.visibility =
            if (enablePlayButton) View.VISIBLE else View.GONE
        // Toggles between pause and resume based on the player's current state.
        playButton?.setOnClickListener {
            if (isPlaying) {
                pause()
            } else {
                resume()
            }
        }
    }

    /**
     * 暂停视频播放。
     * 防止未开始播放就暂停。
     */
    fun pause() {
        // When not visible, this returns without clearing needPlayWhenPrepared, so a deferred
        // start can still fire later.
        if (!isVisible) {
            LogFacade.info(TAG, "pause() is called, but fragment is not visible")
            return
        }

        // The player is paused only once the surface is prepared; before that there is nothing
        // playing to stop.
        if (isPlayerPrepared) {
            LogFacade.info(TAG, "pause() is called, but the player not ready.")
            player.pause()
        }
        LogFacade.info(TAG, "pause() is called normally.")
        // Cancels any deferred start so that a surface becoming ready does not start playback
        // after a pause.
        needPlayWhenPrepared = false
    }

    /**
     * 通过文件名批量修改滤镜效果。
     *
     * @param modification 修改信息。
     */
    override fun reloadFilterByNames(
        modification: Modification,
        modificationCollector: ModificationCollector,
        propertyMap: Map<String, UIInfoConf?>?
    ) {
        LogFacade.info(TAG, "reloadFilterByNames() ${modification.skyNames}")

        // update all avFilter
        modification.skyNames?.forEach { name ->
            val filter = findFilterByName(name)
            // Names that do not resolve to an effect are skipped silently.
            if (filter != null) {
                var property: UIInfoConf? = null

                // get effectPath
                val effectPath = filter.params?.get("effectPath") as String?
                if (effectPath != null) {
                    // The UI config comes from propertyMap keyed by the effect's "effectPath"
                    // parameter; it stays null when the path or the entry is missing.
                    property = propertyMap?.get(effectPath)
                }
                timelineController.reloadFilter(filter, modificationCollector, property)
            }
        }
    }

    /**
     * 通过视频路径重新加载对应的片段。
     *
     * @param modification 修改信息。
     */
    fun reloadSkyAudioClipByVideoPath(optPath: String, modification: Modification) {
        // Matches by substring, so optPath "v1/a.mp4" selects a clip named "res/v1/a.mp4"; only
        // the first match is reloaded.
        val skyName = timelineController.collectClipNames().firstOrNull {
            it.contains(optPath)
        }
        // No matching clip means nothing to reload and no log.
        if (skyName.isNullOrBlank()) {
            return
        }
        LogFacade.info(TAG, "reloadSkyResByOptPath() ${modification.skyNames}")
        try {
            timelineController.reloadClips(
                listOf(skyName),
                modification.dstPath
            )
        } catch (e: Exception) {
            // Failures are logged and not rethrown.
            LogFacade.errorWithCause(TAG, "reloadSkyResByOptPath() failed. skyName = $skyName", e)
        }
    }

    /**
     * 通过文件名修改素材效果。
     *
     * @param modification 修改信息。
     */
    override fun reloadSkyResByNames(modification: Modification) {
        LogFacade.info(TAG, "reloadClipByNames() ${modification.skyNames}")
        try {
            // Null skyNames ends the call quietly inside the try block.
            val names = modification.skyNames ?: return
            // 更新模板中的 sky 效果。
            val resFolderPath = modification.dstPath
            val validPlayTimeMS = modification.startTimeMs
            val invalidPlayTimeMS = modification.endTimeMs
            // The crop rectangle is normalised against the source width and height before being
            // used for both the clip and filter reloads.
            val normalizedCropRect = TimelineController.toNormalizedRect(modification.clipRect,
                modification.srcWidth,
                modification.srcHeight)
            val outputWidth = modification.outputWidth
            val outputHeight = modification.outputHeight
            // Clips are reloaded first, then filters with the same names and parameters.
            timelineController.reloadClips(names, resFolderPath, validPlayTimeMS, invalidPlayTimeMS,
                normalizedCropRect, outputWidth, outputHeight)

            // 更新对应的滤镜。
            timelineController.reloadFilterResByName(names, resFolderPath, validPlayTimeMS, invalidPlayTimeMS,
                normalizedCropRect, outputWidth, outputHeight)
        } catch (e: Exception) {
            LogFacade.errorWithCause(TAG, "reloadByNames() failed. skyName = ${modification.skyNames}", e)
        }
    }

    /**
     * 删除一个滤镜。
     */
    override fun removeFilter(filter: SkyEffect?) {
        timelineController.removeEffect(filter)
    }

    override fun removeTrack(track: SkyTrack) {
        // Acts directly on the timeline, unlike removeFilter, which goes through the controller.
        timelineController.timeline.removeTrack(track)
    }

    /**
     * 恢复视频播放。
     */
    fun resume() {
        if (!isVisible) {
            LogFacade.info(TAG, "resume() is called, but fragment is not visible")
            return
        }
        // Unlike startPlay, this neither checks isPlayerPrepared nor seeks to 0.
        player.play()
    }

    fun seekTo(position: Long) {
        if (!isVisible) {
            LogFacade.info(TAG, "seekTo() is called, but fragment is not visible")
            return
        }
        // The position is in milliseconds and the player takes seconds: 2500 becomes 2.5.
        player.seek((position / 1000.0))
    }

    // Read by the play-state listener, onPause and onViewCreated before they show the play button.
    private var enablePlayButton: Boolean = true

    override fun setEnablePlayButton(enable: Boolean) {
        enablePlayButton = enable
        // playButton is null before the view exists; onViewCreated applies the flag when the view
        // is created.
        playButton?.visibility = if (enablePlayButton) View.VISIBLE else View.GONE
    }

    // Read only by the click listener on the player view.
    private var enableTouchToPause: Boolean = true

    override fun setEnableTouchToPause(enable: Boolean) {
        enableTouchToPause = enable
    }

    /**
     * 设置循环播放的次数。
     *
     * @param count 循环次数。
     */
    fun setNumberOfLoops(count: Int) {
        player.numberOfLoops = count
    }

    override fun setWatermarkBtnVisible(visible: Boolean, onClickListener: View.OnClickListener?) {
        // Does nothing without a view, or when the watermark provider returns no button.
        val root = view ?: return
        val watermarkFrameLayout = root.findViewById<ViewGroup>(R.id.watermarkLayout)
        val watermarkBtn =
            ServiceLocator.getInstance().getWatermarkProvider().createButtonView(watermarkFrameLayout) ?: return
        // The parent check keeps repeated calls from adding the same button twice.
        if (watermarkBtn.parent == null) {
            watermarkFrameLayout.addView(watermarkBtn)
        }
        if (visible) {
            watermarkFrameLayout.visibility = View.VISIBLE
            // The click listener is set on the container, not on the button.
            watermarkFrameLayout.setOnClickListener(onClickListener)
        } else {
            watermarkFrameLayout.visibility = View.GONE
            watermarkFrameLayout.setOnClickListener(null)
        }
    }

    /**
     * 开始播放视频。
     */
    fun startPlay() {
        // Before the surface is ready the request is remembered and replayed by
        // onSurfaceAvailable.
        if (!isPlayerPrepared) {
            LogFacade.info(TAG, "play() is called, but the player not ready.")
            needPlayWhenPrepared = true
            return
        }
        // When not visible, the pending flag keeps whatever value it already had.
        if (!isVisible) {
            LogFacade.info(TAG, "play() is called, but fragment is not visible")
            return
        }
        // Playback always restarts from 0 here, unlike resume.
        player.seek(0.0)
        player.play()
        LogFacade.info(TAG, "play() is called normally.")
        needPlayWhenPrepared = false
    }

    /**
     * 获取音频片段的时长，单位：毫秒。
     */
    override fun getAudioDurationMs(): Long {
        // Seconds are converted to milliseconds, truncated: 3.2567 becomes 3256.
        return (timelineController.timeline.audioDuration * 1000).toLong()
    }

    /**
     * 得到当前播放器的位置，单位：毫秒。
     *
     * @return 当前播放器的位置，单位：毫秒。
     */
    fun getCurrentPositionMs(): Long {
        // This is the player's position; getCurrentTimeMs reads the timeline's own current time
        // instead.
        return (player.currentTime * 1000).toLong()
    }

    /**
     * 得到当前 Timeline 的位置，单位：毫秒。
     *
     * @return 当前 Timeline 的位置，单位：毫秒。
     */
    override fun getCurrentTimeMs(): Long {
        return (timelineController.timeline.currentTime * 1000).toLong()
    }

    /**
     * 得到时间线的时长，单位：毫秒。
     */
    override fun getTimeLineDurationMs(): Long {
        return (timelineController.timeline.duration * 1000).toLong()
    }

    /**
     * 得到时间线上的轨道。
     */
    override fun getTracks(): Array<SkyTrack>? {
        // Returns the timeline's tracks array as the timeline provides it.
        return timelineController.timeline.tracks
    }

    override fun getVideoDurationMs(): Long {
        // Converted from seconds with the same truncation as the other duration getters.
        return (timelineController.timeline.videoDuration * 1000).toLong()
    }

    companion object {
        private const val TAG = "VideoPlayerFragment"
    }
}
