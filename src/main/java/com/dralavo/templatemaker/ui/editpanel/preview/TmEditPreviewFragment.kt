/*
 * Hosts a child video player that previews the view model's template file, and applies effects,
 * background music and export on top of it. initData must run first: it looks up the player,
 * registers a listener and sets the source, and every public method here relies on those lateinit
 * fields. When the player is prepared, the listener publishes the player's filter chain and
 * playing state to the shared TemplateMakerViewModel. Added effects are kept in a list; if any of
 * them needs frequency data, a media-info listener fills 512 rhythm bytes per request. Export
 * builds its parameters from the player's current source, the filter chain, the music path and the
 * frequency flag.
 */
package com.dralavo.templatemaker.ui.editpanel.preview

import android.graphics.Rect
import android.util.Log

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.login.LoginService
import com.dralavo.templatemaker.R
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectWrapper
import com.dralavo.templatemaker.export.ExportCallback
import com.dralavo.templatemaker.export.ExportParams
import com.dralavo.templatemaker.export.ExportVideoHandler
import com.dralavo.templatemaker.export.PlaybackParams
import com.dralavo.templatemaker.ui.TemplateMakerViewModel
import com.ycloud.api.videorecord.MediaSampleExtraInfoListener
import com.ycloud.gpuimagefilter.utils.FilterKeys
import com.ycloud.mediaprocess.MusicFilter
import com.ycloud.ymrmodel.MediaSampleExtraInfo

import db.PlayerStarter

import java.io.File

import tv.athena.core.axis.Axis

class TmEditPreviewFragment : BizBaseFragment() {

    /**
     * Every playback call here is delegated to this child fragment, which is found by id in this
     * fragment's layout.
     */
    private lateinit var mVideoPlayerFragment: TmVideoPlayerFragment
    private lateinit var templateMakerViewModel: TemplateMakerViewModel

    /**
     * Receives the player view's bounds once the player is prepared; while it is null, nobody is
     * notified.
     */
    private var viewRectListener: ViewRectListener? = null
    private lateinit var mExportVideoHandler: ExportVideoHandler

    /**
     * Set only by setBackgroundMusic and copied into the export parameters; it stays null if no
     * music was ever set.
     */
    private var musicPath: String? = null

    /**
     * Mirrors whether any current effect needs frequency data, so that export matches the preview.
     */
    private var frequencyRequired = false

    companion object {
        @JvmStatic
        fun create(): TmEditPreviewFragment {
            val fragment = TmEditPreviewFragment()
            return fragment
        }
    }

    override fun getRootLayoutId(): Int = R.layout.fragment_tm_edit_preview

    /**
     * The view model is scoped to the activity, so sibling fragments share the same instance. The
     * listener is added before the source is set, so the prepare callback for that source can
     * reach it.
     */
    override fun initData() {
        mExportVideoHandler = ExportVideoHandler(activity)
        mVideoPlayerFragment =
            childFragmentManager.findFragmentById(R.id.tmVideoPlayerFragment) as TmVideoPlayerFragment

        templateMakerViewModel =
            ViewModelProviders.of(activity as FragmentActivity).get(TemplateMakerViewModel::class.java)

        mVideoPlayerFragment.addPlayerListener(playerListener)
        PlayerStarter.start()
        mVideoPlayerFragment.setSourcePath(templateMakerViewModel.templateFile.absolutePath)

    }

    fun isPlaying() = mVideoPlayerFragment.isPlaying

    /**
     * Clears the filter chain from the view model so it no longer refers to this player's chain
     * after the view is gone.
     */
    override fun onDestroyView() {
        mVideoPlayerFragment.removePlayerListener(playerListener)
        templateMakerViewModel.setFilterChain(null)
        super.onDestroyView()
    }

    fun seekTo(position: Long) = mVideoPlayerFragment.seekTo(position)

    fun startPlay() = mVideoPlayerFragment.startPlayback()

    fun pausePlayback() = mVideoPlayerFragment.pause()

    /**
     * In onPrepared, the first frame is rendered and the filter chain is handed to the view model
     * before onPlayerPrepared is called, so the view model already has the chain when it is told
     * the player is ready.
     */
    private val playerListener = object : TmVideoPlayerFragment.PlayerListener {

        override fun onPrepared() {
            Log.d("TmEditPreviewFragment", "onPrepared() called")
            val rect = Rect()
            mVideoPlayerFragment.playerView.run {
                rect.set(left, top, right, bottom)
            }
            viewRectListener?.onViewRectReady(rect)
            mVideoPlayerFragment.setVolume(0F, 1F)
            mVideoPlayerFragment.renderFirstFrame()
            templateMakerViewModel.setFilterChain(mVideoPlayerFragment.filterChain)
            templateMakerViewModel.onPlayerPrepared()
        }

        override fun faceMeshAvatarLoaded() {
            Log.d("TmEditPreviewFragment", "faceMeshAvatarLoaded() called")
        }

        override fun onRenderStart() {
            Log.d("TmEditPreviewFragment", "onRenderStart() called")
        }

        override fun onStartPlay() {
            Log.d("TmEditPreviewFragment", "onStartPlay() called")
            // Assigning value on LiveData must happen on the main thread.
            templateMakerViewModel.playingState.value = true
        }

        override fun onProgress(position: Long, duration: Long) {
        }

        override fun onStopPlay() {
            Log.d("TmEditPreviewFragment", "onStopPlay() called")
            templateMakerViewModel.playingState.value = false
        }
    }

    /**
     * Returns without doing anything if the context is null or its wrapper has no uiInfoConf.
     * ArrayList allows duplicates, so adding the same context twice keeps two entries.
     */
    fun addEffect(effectContext: EffectContext?) {
        val wrapper = effectContext?.wrapper
        if (effectContext == null || null == wrapper?.uiInfoConf) {
            return
        }
        seekTo(0)
        effectContexts.add(effectContext)
        updateMediaInfoRequirement()

        applyMatrixTransform(effectContext.wrapper)
    }

    /**
     * Recomputes from the whole list instead of toggling. For example, with effect A needing
     * frequency and effect B not, the result is true; after A is removed it is false and the
     * listener is cleared.
     */
    private fun updateMediaInfoRequirement() {
        val needFrequency = effectContexts.any {
            it.wrapper.uiInfoConf?.needFrequency == true
        }
        mVideoPlayerFragment.setFrequencyRequired(needFrequency)

        if (needFrequency) {
            frequencyRequired = true
            mVideoPlayerFragment.playerView.setMediaInfoRequireListener(mediaInfoListener)
        } else {
            mVideoPlayerFragment.playerView.setMediaInfoRequireListener(null)
            frequencyRequired = false
        }

    }

    /**
     * With fastModel the export type is 1; otherwise ExportParams keeps its default. The userId
     * falls back to 0 when there is no login service or no uid. The music is exported at full
     * volume and the video track is muted.
     */
    fun exportVideo(
        outputPath: String,
        frameRate: Int,
        fastModel: Boolean,
        exportVideoCallback: ExportCallback<String>
    ) {
        Log.d("TmEditPreviewFragment", "outputPath=$outputPath")

        val exportParam = ExportParams()
        if (fastModel) {
            exportParam.exportType = 1
        }

        Axis.getService(LoginService::class.java)?.apply {
            exportParam.userId = Axis.getService(LoginService::class.java)?.uid ?: 0
        }
        val playbackParams = PlaybackParams()
        playbackParams.videoSource = mVideoPlayerFragment.videoSource
        playbackParams.musicPath = musicPath
        playbackParams.musicVolume = 1f
        playbackParams.videoVolume = 0f

        exportParam.frequencyRequired = frequencyRequired
        exportParam.playbackParams = playbackParams
        exportParam.exportPath = outputPath
        exportParam.setFrameRate(frameRate)
        exportParam.duration = mVideoPlayerFragment.duration

        val exportFile = File(outputPath)
        if (exportFile.exists()) {
            exportFile.delete() //先删除，再处理
        }

        mExportVideoHandler.startExport(
            mVideoPlayerFragment.filterChain,
            exportParam,
            exportVideoCallback
        )
    }

    /**
     * Nests the matrix JSON and a start time of 0 under key 8, then passes them to the filter with
     * this effect's id. When the player is paused, it redraws the last frame so the change shows
     * at once.
     */
    fun applyMatrixTransform(effectWrapper: EffectWrapper) {
        val paramsListMap = HashMap<Int, Any>()
        val paramValueMap = HashMap<String, Any>()

        val matrixInfoJson = effectWrapper.matrixTransformJson()
        Log.d("TmEditPreviewFragment", "matrixInfo=$matrixInfoJson")

        if (matrixInfoJson == null) {
            return
        }

        paramValueMap[FilterKeys.KEY_MATRIX_TRANSFORM] = matrixInfoJson
        paramValueMap[FilterKeys.KEY_PARAM_START_TIME] = 0L
        paramsListMap[8] = paramValueMap
        mVideoPlayerFragment.filterChain?.updateFilterParams(effectWrapper.effectId, paramsListMap)

        if (!mVideoPlayerFragment.playerView.isPlaying) {
            mVideoPlayerFragment.renderLastFrame()
        }
    }

    /**
     * Removes one matching entry from the list and then drops the filter with this effect's id
     * from the chain.
     */
    fun removeEffect(effectContext: EffectContext?) {
        if (effectContext == null) {
            return
        }
        effectContexts.remove(effectContext)
        updateMediaInfoRequirement()
        mVideoPlayerFragment.filterChain.removeFilter(effectContext.wrapper.effectId)

        if (!mVideoPlayerFragment.playerView.isPlaying) {
            mVideoPlayerFragment.renderLastFrame()
        }
    }

    /**
     * A missing file is ignored, and any earlier musicPath is kept. Playback seeks to 0 so the
     * music lines up with the start of the video.
     */
    fun setBackgroundMusic(musicFile: File) {
        if (musicFile.exists()) {
            musicPath = musicFile.absolutePath
            val musicFilter = MusicFilter(activity)
            musicFilter.setMusic(musicPath, 0f, 1f, 0)
            mVideoPlayerFragment.setVideoFilter(musicFilter)
            mVideoPlayerFragment.seekTo(0)

        }
    }

    /**
     * The rect comes from the player view's left, top, right and bottom, which are relative to its
     * parent.
     */
    interface ViewRectListener {
        fun onViewRectReady(rect: Rect)
    }

    /**
     * The callback without a timestamp passes the current playback position, although
     * fillRhythmData does not use the time.
     */
    private val mediaInfoListener = object : MediaSampleExtraInfoListener {

        override fun onRequestExtraInfoAt(
            mediaInfo: MediaSampleExtraInfo?,
            presentationTimeUs: Long
        ) {
            fillRhythmData(mediaInfo)
        }

        override fun onRequestExtraInfo(mediaInfo: MediaSampleExtraInfo?) {
            onRequestExtraInfoAt(mediaInfo, mVideoPlayerFragment.playbackPosition)
        }

    }

    /**
     * Each of the 512 float bins is scaled by 255 and truncated. For example, 0.5 gives 127, while
     * 0.8 gives 204, which toByte wraps to -52. If mediaInfo is null, nothing is filled.
     */
    private fun fillRhythmData(mediaInfo: MediaSampleExtraInfo?) {
        if (mediaInfo != null) {
            val frequency = FloatArray(512)
            val rhythmFrequencyData = ByteArray(512)
            mVideoPlayerFragment.fillFrequencyData(frequency, 512)
            for (i in 0 until 512) {
                val byteValue = (frequency[i] * 255).toInt().toByte()
                if (byteValue >= Byte.MIN_VALUE && byteValue <= Byte.MAX_VALUE) {
                    rhythmFrequencyData[i] = byteValue
                }
            }
            mediaInfo.setRhythmFrequencyData(rhythmFrequencyData)
        }
    }

    fun cancelExport() {
        mExportVideoHandler.cancelExport()
    }

    /**
     * Holds the active effects in the order they were added. It is created at construction, so it
     * exists before any lifecycle call.
     */
    private val effectContexts = ArrayList<EffectContext>()

}
