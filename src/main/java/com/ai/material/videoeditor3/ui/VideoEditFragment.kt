/*
 * Runs a material video editor screen that pairs a user-input child fragment with a player child
 * fragment and drives both from VideoEditViewModel. The options arrive as a serialized argument in
 * onCreate and are loaded into the view model. onViewCreated then finds the two child fragments,
 * builds the player timeline and saves its JSON, and onActivityCreated prepares the view model
 * before it wires up the input fragment and starts playback. Input edits pass from the input
 * fragment's listener through handleCollectorChange into updatePreview, which reloads the matching
 * filters, resources and audio clips on the player.
 */
package com.ai.material.videoeditor3.ui

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.playerview.VideoPlayerFragment
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.interfaces.PlaybackControl
import com.yy.bi.videoeditor.mediapicker.MusicBean
import com.yy.bi.videoeditor.utils.FileUtil2
import com.yy.skymedia.SkyEffect
import app.log2.LogFacade
import app.text.path.toDashPath
import ads.ModificationListener
import export.ExportCallback
import statistics.StatisticsManager
import java.io.File
import java.security.InvalidParameterException

class VideoEditFragment : VEBaseFragment(),
    PlaybackControl {

    companion object {
        @JvmStatic
        fun newInstance(editOption: VideoEditOptions): VideoEditFragment {
            // Stores the options under the "EDIT_OPTIONS" key that onCreate reads back.
            return VideoEditFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("EDIT_OPTIONS", editOption)
                }
            }
        }
    }

    /**
     * Holds the loaded options, timeline data and resource lookups that every other method reads.
     */
    val editViewModel: VideoEditViewModel by viewModels()
    /**
     * Both child references stay null until onViewCreated assigns them, so the safe calls
     * elsewhere do nothing before then.
     */
    private var inputFragment: UserInputFragment? = null
    private var playerFragment: VideoPlayerFragment? = null

    override fun startPlayback() {
        playerFragment?.startPlay()
    }

    override fun pausePlayback() {
        playerFragment?.pause()
    }

    fun exportVideo(file: File, showDialog: Boolean, listener: ExportCallback?) {
        // Returns without exporting when the input fragment is absent or its check fails;
        // launchProEdit runs the same check.
        if (inputFragment?.checkInputValuesValidity(true) != true) return
        playerFragment?.let {
            // Encoding params come from the player's current timeline, and the caller's listener
            // is wrapped so that a success is also reported to statistics.
            it.exportVideo(
                file,
                editViewModel
                    .buildEncodingParams(it.timeline.timeline),
                showDialog,
                ExportListener(listener, editViewModel.editOption)
            )
        }
    }

    fun getFirstVideoPath(): String? {
        return inputFragment?.getFirstVideoPath()
    }

    fun getInputImages(): List<String>? {
        return inputFragment?.getInputImages()
    }

    fun initUserInputFragment(): Boolean {
        // Returns false and shows the exception's tip only on VideoEditException; when
        // inputFragment is null nothing is configured but true is still returned.
        try {
            inputFragment?.apply {
                setInputList(editViewModel.inputBeanList)
                setInputResourcePath(editViewModel.inputResourcePath)
                setVideoInputBean(editViewModel.editOption.videoInputBean)
                setMaterialInfo(
                    editViewModel.materialId,
                    editViewModel.materialName
                )
                setPresetInputData(editViewModel.editOption.presetInputData)
                setOnUIChangedListener(object : ModificationListener {

                    override fun onCancel() {
                        // Playback resumes only while the input fragment is still attached.
                        if (this@apply.isAdded) {
                            startPlayback()
                        }
                    }

                    override fun onChanged(collector: ModificationCollector) {
                        handleCollectorChange(collector)
                    }

                    override fun preChanged() {
                        pausePlayback()
                    }

                })
                // Only the value 1 shows the entry; any other value skips the call.
                if (editViewModel.editOption.showProEditEntry == 1) {
                    setShowProEditEntry(true) {
                        launchProEdit()
                    }
                }
                // init runs after all setters and the listener are in place.
                init()
            }
            return true
        } catch (ex: VideoEditException) {
            LogFacade.errorWithCause("VideoEditFragment", "initUserInputFragment failed", ex)
            showToast(ex.uiTips)
            return false
        }
    }

    fun launchProEdit() {
        inputFragment?.apply {
            if (checkInputValuesValidity(true)) {
                // The saved component state goes to the pro-edit service with request code 1859,
                // and onActivityResult matches that same code to restore the state that comes
                // back.
                val savedState = Bundle()
                saveComponentState(savedState)
                ServiceLocator.getInstance().getProEditService().startEditorForResult(
                    this@VideoEditFragment,
                    editViewModel.editOption,
                    savedState,
                    1859
                )
                StatisticsManager.getInstance()
                    .reportEvent("MaterialProEditEntryClick", editViewModel.materialId)
            }
        }
    }

    fun handleCollectorChange(collector: ModificationCollector) {
        // Test materials skip updatePreview. If the player is on screen, pause then start restarts
        // playback; otherwise playback is paused and moved back to position 0.
        if (editViewModel.editOption.isTestMaterial) {
            val checkTimeRect = Rect()
            if (isPlayerVisible(checkTimeRect)) {
                pausePlayback()
                startPlayback()
            } else {
                pausePlayback()
                playerFragment?.seekTo(0)
            }
        } else {
            updatePreview(collector)
            startPlayback()
        }
    }

    fun isPlayerVisible(checkTimeRect: Rect?): Boolean {
        // getGlobalVisibleRect fills the given rect with the player view's on-screen bounds; a
        // missing player or view counts as not visible.
        val globalVisible = playerFragment?.view?.getGlobalVisibleRect(checkTimeRect) ?: false
        return globalVisible && isVisible
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observed value is null on success and an exception otherwise; playback starts only
        // if the input fragment was also initialized without error. The observer is bound to the
        // view lifecycle.
        editViewModel.prepare().observe(viewLifecycleOwner) { ex ->
            if (ex == null) {
                if (initUserInputFragment()) startPlayback()
            } else {
                showToast(ex.uiTips)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the pro-edit launch are handled here.
        if (requestCode == 1859) {
            val stateStack =
                ServiceLocator.getInstance().getProEditService().parseUserInputData(resultCode, data)
            inputFragment?.restoreComponentState(stateStack)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed argument throws, so the fragment needs arguments built as
        // newInstance builds them.
        val initData = arguments?.getSerializable("EDIT_OPTIONS") as? VideoEditOptions
            ?: throw InvalidParameterException("VideoEditOptions param can not be null")
        editViewModel.loadOptions(initData)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Shadows the inflater parameter; the layout is inflated with the inflater that the
        // service locator provides.
        val inflater = ServiceLocator.getInstance().getLayoutInflater(this)
        return inflater.inflate(
            R.layout.video_editor_3_video_edit_fragment,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The export is cancelled before the view model releases its timeline use.
        cancelExport()
        editViewModel.popTimelineUse()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        childFragmentManager.apply {
            // The casts throw if either tag has no fragment of the expected type.
            inputFragment =
                findFragmentByTag("user_input_fragment") as UserInputFragment
            playerFragment =
                findFragmentByTag("video_player_fragment") as VideoPlayerFragment
            // The timeline must be initialized first because the save below reads it back from the
            // player.
            playerFragment?.initTimeline(
                editViewModel.skyTimelineJSON,
                editViewModel.timelineConfig,
                editViewModel.inputResourcePath
            )
            // 保存Timeline_json
            if (editViewModel.hasTimeline()) {
                playerFragment?.timeline?.timeline?.let { tl ->
                    val file = editViewModel.editOption.getResAbsolutePath("timeline0.sky")!!
                    FileUtil2.writeToFile(
                        file,
                        tl.saveToJson(
                            editViewModel.inputResourcePath
                        )
                    )
                }
            }
        }
        val options = editViewModel.editOption
        // Applies the watermark button settings from the options once the player fragment is
        // known.
        playerFragment?.setWatermarkBtnVisible(options.isShowWaterMaterBtn, options.watermarkBtnListener)
    }

    fun setWatermarkBtnVisible(visible: Boolean, listener: View.OnClickListener?) {
        playerFragment?.setWatermarkBtnVisible(visible, listener)
    }

    /**
     * Forwards every callback to the delegate when there is one. onSuccess also sends the
     * statistics event, even when the delegate is null.
     */
    private class ExportListener(
        private val delegateListener: ExportCallback?,
        private val options: VideoEditOptions
    ) : ExportCallback {

        override fun onCancelExport() {
            delegateListener?.onCancelExport()
        }

        override fun onError(code: Int, msg: String) {
            delegateListener?.onError(code, msg)
        }

        override fun onPreExport() {
            delegateListener?.onPreExport()
        }

        override fun onProgress(progress: Int) {
            delegateListener?.onProgress(progress)
        }

        override fun onSuccess(file: File) {
            delegateListener?.onSuccess(file)
            // Each attribute is a string, so sourceFrom is converted with toString.
            val attr: MutableMap<String, String> = HashMap()
            attr["material_name"] = options.materialName
            attr["material_id"] = options.materialId
            attr["sdkEngine"] = "1"
            attr["from"] = "material_edit"
            attr["material_source_from"] = options.sourceFrom.toString()
            ServiceLocator.getInstance().getStatisticsService()
                .onEvent("MaterialLocalVideoEditResultSuccess", attr)
        }
    }

    /**
     * Returns at once if there is no player. Example: a modification whose resource has skyNames
     * [a, b], where only a matches a player filter. a is recorded and the modification is queued,
     * while b causes an immediate resource and audio reload. A later modification that also maps
     * to filter a is not queued for that name.
     */
    fun updatePreview(collector: ModificationCollector) {
        val player = playerFragment ?: return
        val changedSkyEffects = HashSet<SkyEffect>()
        val skyEffects = HashSet<Modification>()
        for (modification in collector.getModifications()) {
            // Modifications whose srcPath has no resource bean are skipped entirely.
            val resBean = editViewModel.getResBean(modification.srcPath)
            if (resBean != null) {
                modification.skyNames = resBean.skyNames
                resBean.skyNames?.forEach { materialName ->
                    val findFilterByName = player.findFilterByName(materialName)
                    if (findFilterByName != null) {
                        if (!changedSkyEffects.contains(findFilterByName)) {
                            changedSkyEffects.add(findFilterByName)
                            skyEffects.add(modification)
                        }
                    } else {
                        // The reload runs once for each unmatched name, so a modification with
                        // several unmatched names is reloaded several times.
                        player.reloadSkyResByNames(modification)
                        reloadAudioClips(modification, player)
                    }
                }
            }
        }
        // Filter reloads run after the loop, once per queued modification, and use the full
        // collector and the UI info map.
        skyEffects.forEach { player.reloadFilterByNames(it, collector, editViewModel.uiInfoMap) }
    }

    fun reloadAudioClips(
        modification: Modification,
        fragment: VideoPlayerFragment
    ) {
        // Only the last entry in the map's iteration order is used; an empty map yields null, and
        // nothing is reloaded.
        val conf = editViewModel.uiInfoMap.takeIf { it.isNotEmpty() }?.values?.last()
        val videos = conf?.videoConfig?.videos
        if (conf?.videoConfig != null && !videos.isNullOrEmpty()) {
            videos.forEach {
                if (it.audioEnable) {
                    val filePath = it.filePath
                    // A video matches when its non-blank path is a substring of the modification's
                    // srcPath, for example a filePath of "clip.mp4" inside a srcPath of
                    // "/res/clip.mp4". The path is converted with toDashPath before the clip is
                    // reloaded.
                    if (filePath != null && !filePath.isBlank() && modification.srcPath.contains(
                            filePath!!
                        )
                    ) {
                        fragment.reloadSkyAudioClipByVideoPath(toDashPath(filePath), modification)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun cancelExport() {
        playerFragment?.cancelExport()
    }

    fun getInputMusic(): MusicBean? {
        return inputFragment?.getInputMusic()
    }
}
