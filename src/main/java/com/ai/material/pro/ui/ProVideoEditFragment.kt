/*
 * Drives a video editing screen that ties three child fragments together: an effect panel, a video
 * player that owns the timeline, and an adjust view for placing effects. onActivityCreated runs
 * initViews, initFragments and initListeners in that order, because the listeners use the lateinit
 * child fragments assigned in initFragments. Effect clicks, additions and removals flow from the
 * panel or adjust view into the activity-scoped ViewModel. The ViewModel's LiveData results are
 * then pushed back into both child views. Export runs inside the player with this fragment as its
 * ExportCallback and shows a progress dialog; the ViewModel then saves a config and zip before the
 * result screen opens.
 */
package com.ai.material.pro.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.bean.ProMaterialPostParam
import com.ai.material.pro.proCallback
import com.ai.material.pro.playerview.VideoPlayerProFragment
import com.ai.material.pro.ui.adjust.ProAdjustFragment
import com.ai.material.pro.ui.panel.ProEffectMainViewModel
import com.ai.material.pro.ui.panel.ProMainPanelFragment
import com.ai.material.proeditor.R
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.commonutil.util.ToastUtil
import com.yy.bi.videoeditor.interfaces.SaveProgressDialog
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.utils.ClickThrottle
import com.yy.bi.videoeditor.utils.FileUtil2
import com.yy.skymedia.SkyEffect
import ads.ModificationListener
import app.log2.LogFacade
import export.ExportCallback
import statistics.StatisticsManager
import java.io.File

/**
 * Implements the adjust, panel and export callback interfaces, so every child fragment and the
 * exporter report back through this one class.
 */
class ProVideoEditFragment : ProBaseFragment(), ModificationListener, ProAdjustFragment.Callback,
    ProMainPanelFragment.OnCustomEffectCallback, ExportCallback {
    companion object {
        const val TAG = "ProVideoEditFragment"

        @JvmStatic
        fun newInstance(): ProVideoEditFragment {
            return ProVideoEditFragment()
        }
    }

    /**
     * Scoped to the host activity, so any fragment of that activity requesting it gets the same
     * instance, holding the edit session, effect state and export status.
     */
    private val viewModel: ProVideoEditViewModel by activityViewModels()

    /**
     * Only used to cache effects restored from a reopened session, so the category panel can show
     * them as already added.
     */
    private val effectCateViewModel: ProEffectMainViewModel by activityViewModels()


    private lateinit var panelFragment: ProMainPanelFragment
    private lateinit var playerFragment: VideoPlayerProFragment
    private lateinit var adjustFragment: ProAdjustFragment
    /**
     * Set once the export result screen is launched; onResume consumes it once to restart playback
     * when the user comes back.
     */
    private var needPlayWhenResume: Boolean = false
    /**
     * Created on the first export and reused for later ones; it stays null until showSaveProgress
     * runs with a live activity.
     */
    private var saveProgressDialog: SaveProgressDialog? = null

    /**
     * The three init calls must keep this order: initListeners dereferences the lateinit
     * fragments, and initFragments needs the inflated view to find them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        initFragments()
        initListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates through the ServiceLocator's inflater rather than the one passed in, so the
        // layout resolves against whatever context that service supplies.
        return ServiceLocator.getInstance().getLayoutInflater(this)
            .inflate(R.layout.material_pro_fragment_video_edit, container, false)

    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before playback starts, so each export triggers at most one
        // automatic resume.
        if (needPlayWhenResume) {
            needPlayWhenResume = false
            playerFragment.startPlay()
        }
    }

    /**
     * The undo and redo buttons get click handlers here but start out invisible.
     */
    private fun initViews() {
        // 开始时禁止使用撤回前进按钮
        view?.findViewById<ImageButton>(R.id.undoBtn)?.visibility = View.INVISIBLE
        view?.findViewById<ImageButton>(R.id.redoBtn)?.visibility = View.INVISIBLE

        view?.findViewById<ImageButton>(R.id.backBtn)?.setOnClickListener { close() }

        view?.findViewById<TextView>(R.id.makeBtn)?.setOnClickListener { exportVideo() }

        view?.findViewById<ImageButton>(R.id.undoBtn)?.setOnClickListener { undo() }
        view?.findViewById<ImageButton>(R.id.redoBtn)?.setOnClickListener { redo() }
    }

    private fun initFragments() {
        // 初始化fragment
        val fm = childFragmentManager
        // These casts throw if the layout lacks any of the three fragments, because the lateinit
        // fields cannot hold null.
        panelFragment = fm.findFragmentById(R.id.panel_fragment) as ProMainPanelFragment
        playerFragment = fm.findFragmentById(R.id.player_fragment) as VideoPlayerProFragment
        adjustFragment = fm.findFragmentById(R.id.adjust_fragment) as ProAdjustFragment
        // The timeline has to be initialized before its width and height are read below for the
        // adjust view.
        playerFragment.initTimeline(
            viewModel.skyTimelineJSON,
            viewModel.timelineConfig,
            viewModel.inputResourcePath
        )

        // 调整fragment初始化
        adjustFragment.setIsMoveSelectedLayerToTop(true)
        val w = playerFragment.timeline.getVideoWidth()
        adjustFragment.setVideoSize(w, playerFragment.timeline.getVideoHeight())

        // The player's own play control and tap-to-pause are turned off; playback is toggled
        // through the panel's play button wired in initListeners.
        playerFragment.setEnablePlayButton(false)
        playerFragment.setEnableTouchToPause(false)
        //开始播放
        playerFragment.startPlay()
    }

    private fun initListeners() {
        // Back and export are hidden while the category panel is visible and restored when it
        // disappears.
        panelFragment.setConfirmEditListener(object : ProMainPanelFragment.ProEffectPanelListener {
            override fun catePanelDidAppear() {
                view?.findViewById<ImageButton>(R.id.backBtn)?.visibility = View.INVISIBLE
                view?.findViewById<TextView>(R.id.makeBtn)?.visibility = View.INVISIBLE
            }

            override fun catePanelDidDisAppear() {
                view?.findViewById<ImageButton>(R.id.backBtn)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.makeBtn)?.visibility = View.VISIBLE
            }

            // close() later compares the player's rebackList count against 1 to decide whether to
            // ask before discarding.
            override fun confirmEdit() {
                // 确认编辑
                playerFragment.push()
            }

        })

        panelFragment.getPlayButton()?.setOnClickListener {
            // Toggles on the player's current state, so one button serves as both play and pause.
            if (playerFragment.isPlaying) {
                playerFragment.pause()
            } else {
                playerFragment.startPlay()
            }
        }


        playerFragment.isPlayingLiveData.observeBy {
            // A null value is treated as not playing.
            panelFragment.setPlayButtonState(it == true)
        }

        // Receives the ViewModel's result after an effect click goes through addEffect below; null
        // results are ignored.
        viewModel.addEffectResult.observeBy {
            if (it != null) {
                addEffectToUI(it)
            }
        }
        viewModel.removeEffectsResult.observeBy {
            // Each removed wrapper leaves both the panel list and the adjust view; a null or empty
            // list changes nothing.
            if (it?.isNotEmpty() == true) {// 删除所有特效
                it.forEach {
                    panelFragment.removeCustomEffect(it)
                    adjustFragment.removeEffect(it)
                }
            }
        }
        viewModel.effectItemClickResult.observeBy {
            if (it != null) {
                // Passes addEffectResult as the target LiveData, so a successful add comes back
                // through the observer above.
                viewModel.addEffect(playerFragment.timeline, it, viewModel.addEffectResult)
            }
        }

        viewModel.showAddEffectLoading.observeBy {
            view?.findViewById<ProgressBar>(R.id.loadingView)?.visibility =
                if (it == true) View.VISIBLE else View.GONE
        }

        // Last stage of export. A null result, or a missing video path or material path, is
        // reported as a config failure and shown in a toast.
        viewModel.exportSaveConfZipResult.observeBy {
            LogFacade.info(
                "ProVideoEditFragment",
                "proEditExportParam Error:${it?.toString()}"
            )
            if (it == null || it.effectResultVideoPath.isNullOrEmpty() ||
                it.proMaterialLocalPath.isNullOrEmpty()
            ) {
                ServiceLocator.getInstance().getStatisticsService().onEvent("ProEditExportConfError")
                StatisticsManager.getInstance().report(
                    "MaterialLocalVideoSaveFailed", "", hashMapOf(
                        "material_id" to viewModel.proVideoOptions.materialId,
                        "material_name" to viewModel.proVideoOptions.materialName,
                        "from" to "pro_edit",
                        "sdkEngine" to "1",
                        "reason" to "导出配置失败"
                    )
                )
                ToastUtil.show("export param error !")
                return@observeBy
            }
            // On success the dialog closes, the make is reported, and the result screen opens. If
            // proCallback or the activity is null, no navigation happens.
            dismissSaveProgressDialog()
            viewModel.reportMakeSuccess()
            needPlayWhenResume = true
            activity?.let { activity ->
                ServiceLocator.getInstance().proCallback?.gotoResultActivity(
                    activity,
                    ProMaterialPostParam(it)
                )
            }
        }

        // Only a true result restores the saved effects. Each one is re-added to both views and
        // cached; the !! throws if a restored config has no item.
        viewModel.openEditSession().observeBy({
            if (it == true) {
                viewModel.restoreCustomEffect()
                viewModel.getAllEffectContext()?.let { effectConfigs ->
                    effectConfigs.forEach {
                        addEffectToUI(it)
                        //缓存effect信息，使用特效处添加成功标识
                        effectCateViewModel.saveSingleActionEffectItem(
                            it.config.item!!.effType,
                            it.wrapper
                        )
                    }
                }
            }
        })
    }

    /**
     * Playback pauses first, even when the activity is already finishing or destroyed and the
     * method returns early.
     */
    private fun close() {
        playerFragment.pause()
        val ctx = activity
        if (ctx == null || ctx.isDestroyed || ctx.isFinishing) {
            return
        }
        // A count above 1, e.g. 2, shows the give-up dialog. Confirming it calls giveupWork and
        // finishes without setResult, so the caller gets Android's default canceled result.
        if (playerFragment.rebackList.getCount() > 1) {
            AlertDialog.Builder(ctx)
                .setMessage(R.string.video_editor_give_up)
                .setNegativeButton(R.string.video_editor_cancel, null)
                .setPositiveButton(R.string.video_editor_yes) { _, _ ->
                    playerFragment.giveupWork()
                    ctx.finish()
                }
                .show()
        } else {
            // If the custom effects fail to save, the user only sees a toast; the screen still
            // returns RESULT_OK with the panel's user input.
            val saveCustomEffect = viewModel.saveCustomEffect()
            if (!saveCustomEffect) {
                showToast("Failed to save config file.")
            }
            val intent = Intent()
            val userInputData = panelFragment.getUserInputData()
            intent.putExtra(
                "ProVideoEditActivity.extra_user_input_data",
                userInputData
            )
            ctx.setResult(Activity.RESULT_OK, intent)
            ctx.finish()
        }
    }

    private fun undo() {
        playerFragment.resetToPrevious()
    }

    private fun redo() {
        playerFragment.resetToNext()
    }

    private fun exportVideo() {
        // The click is reported even when the export is then rejected because one is already
        // running; a null status counts as not exporting.
        viewModel.reportMakeClick()
        if (viewModel.isExportingVideo() == true) {
            ServiceLocator.getInstance().getToastService().showToast(R.string.video_editor_please_wait)
            return
        }

        val proOptions = viewModel.proVideoOptions

        // Each export writes a new file in outputVideoDir, named with ClickThrottle.nextId() plus
        // ".mp4".
        val path = File(
            proOptions.outputVideoDir, ClickThrottle.nextId().toString() + ".mp4"
        ).absolutePath

        saveVideo(path, proOptions.needProWatermark)
    }

    private fun saveVideo(absolutePath: String, needProWatermark: Boolean) {
        // The preview is paused before encoding, and prepareFile runs on the target before the
        // player writes to it.
        playerFragment.pause()
        val fl = File(absolutePath)
        FileUtil2.prepareFile(fl)
        playerFragment.exportVideo(
            fl,
            viewModel.exportEncodingParams,
            needProWatermark,
            this
        )
    }

    // ////////////////播放控制
    fun onBackPressed() {
        // close() runs after the panel handles back, whatever the panel did with it.
        panelFragment.onBackPressed()
        close()
    }

    // /////  导出视频
    override fun onSuccess(file: File) {
        LogFacade.debug(
            TAG,
            "onSuccess() absoluteFile:" + file.absoluteFile
        )
        // Video encoding is finished, but the config and zip still have to be saved. Their result
        // arrives in the exportSaveConfZipResult observer, which dismisses the dialog.
        viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_SUCCESS
        // 导出保存配置和zip文件
        viewModel.exportSaveConfAndZip(
            playerFragment.timeline,
            file.absolutePath,
            viewModel.exportSaveConfZipResult
        )
        onUpdateSaveProgressDialog(99) // 导出成功到滤镜配置保存过程进度条停留在99%
    }

    override fun onPreExport() {
        LogFacade.debugDefault(TAG, "onPreExport()")
        viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_PRE
        // Each export starts the dialog at progress 0 with a fresh cancel listener.
        showSaveProgress()
    }

    override fun onCancelExport() {
        LogFacade.debug(TAG, "onCancelExport")
        // Resets the status to EXPORT_NONE, so isExportingVideo no longer blocks a new export.
        viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_NONE
        dismissSaveProgressDialog()
    }

    /**
     * Closes the dialog and reports the code and reason to both statistics services; no toast is
     * shown.
     */
    override fun onError(code: Int, reason: String) {
        LogFacade.debugDefault(TAG, "onError() code:$code,reason:$reason")
        viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_ERR
        dismissSaveProgressDialog()
        ServiceLocator.getInstance().getStatisticsService().onEvent("ProEditExportVideoError", "$code")
        StatisticsManager.getInstance().report(
            "MaterialLocalVideoSaveFailed", "", hashMapOf(
                "material_id" to viewModel.proVideoOptions.materialId,
                "material_name" to viewModel.proVideoOptions.materialName,
                "from" to "pro_edit",
                "sdkEngine" to "1",
                "reason" to "code:$code,reason:$reason"
            )
        )
    }

    override fun onProgress(progress: Int) {
        LogFacade.debugDefault(TAG, "onProgress() progress:$progress")
        viewModel.exportVideoStatus = ProVideoEditViewModel.ExportStatus.EXPORT_PROGRESS
        // Forwarded progress is dropped unless the dialog is showing and the fragment is still
        // added.
        onUpdateSaveProgressDialog(progress)
    }

    /**
     * Cancels both stages, because the user can cancel while the video is encoding or while the
     * config and zip are being saved.
     */
    private fun cancelExportAndConf() {
        playerFragment.cancelExport()
        viewModel.cancelExportSaveConfAndZip()
        StatisticsManager.getInstance().report(
            "MaterialLocalVideoSaveCancelClick", "", hashMapOf(
                "material_id" to viewModel.proVideoOptions.materialId,
                "material_name" to viewModel.proVideoOptions.materialName,
                "from" to "pro_edit",
                "sdkEngine" to "1"
            )
        )
    }

    private fun showSaveProgress() {
        val act = activity
        if (act == null || act.isDestroyed) {
            return
        }

        // The local dialog is also assigned inside also, so the non-null assertions below hold on
        // the first export as well as on reuse.
        var dialog: SaveProgressDialog? = saveProgressDialog
        if (dialog == null) {
            saveProgressDialog =
                ServiceLocator.getInstance().proEditService.createProgressDialog(act).also {
                    it.setShowCloseBtnDelay(
                        viewModel.proVideoOptions.showCloseBtnDelay
                    )
                    it.setCanceledOnTouchOutside(false)
                    dialog = it
                }
        }
        dialog!!.setMessage(R.string.video_editor_please_wait)
        dialog!!.setProgress(0)
        // The listener is reinstalled on every show, so cancelling always targets the current
        // export.
        dialog!!.setOnCancelListener {
            // 提前结束保存配置
            dismissSaveProgressDialog()
            cancelExportAndConf()
            ServiceLocator.getInstance().getStatisticsService().onEvent("MaterialLocalVideoSaveCancelClick")
        }
        saveProgressDialog?.show()
    }

    private fun onUpdateSaveProgressDialog(progress: Int) {
        val dialog: SaveProgressDialog? = saveProgressDialog
        // Checking isAdded keeps progress from reaching the dialog after the fragment has left its
        // activity.
        if (dialog != null && dialog.isShowing() && isAdded) {
            dialog.setProgress(progress)
        }
    }

    private fun dismissSaveProgressDialog() {
        val dialog: SaveProgressDialog? = saveProgressDialog
        if (dialog != null && dialog.isShowing()) {
            // Dismiss can throw once the activity is gone; the exception is swallowed, leaving the
            // dialog reference as it is.
            try {
                dialog.dismiss()
            } catch (ingore: Exception) {
                // ingore 捕获activity异常 弹窗销毁失败
            }
        }
    }

    //////////////// 调整 ///////////////////
    override fun preChanged() {
        // Playback is paused while an adjustment is in progress; onChanged and onCancel both
        // restart it.
        playerFragment.pause()
    }

    override fun onChanged(modificationCollector: ModificationCollector) {
        updatePreview(modificationCollector)
        //开始播放
        playerFragment.startPlay()
    }

    override fun onCancel() {
        playerFragment.startPlay()
    }

    /**
     * For each modification with a known res bean, its skyNames are copied onto it and each name
     * is looked up as a player filter. A modification is kept only if one of its filters is not
     * yet claimed. Example: A has names x and y, B has only x; A claims x and y, so B is dropped.
     * A name with no filter calls reloadSkyResByNames right away, once per missing name.
     */
    private fun updatePreview(collector: ModificationCollector) {
        // 更新timeline
        val skyEffectSet = HashSet<SkyEffect>()
        val modificationSet = HashSet<Modification>()
        for (modification in collector.getModifications()) {
            val resBean = viewModel.getResBean(modification.srcPath)
            if (resBean != null) {
                modification.skyNames = resBean.skyNames
                val names = resBean.skyNames
                if (names != null) {
                    for (name in names) {
                        val skyEffect = playerFragment.findFilterByName(name)
                        if (skyEffect != null) {
                            if (!skyEffectSet.contains(skyEffect)) {
                                skyEffectSet.add(skyEffect)
                                modificationSet.add(modification)
                            }
                        } else {
                            playerFragment.reloadSkyResByNames(modification)
                        }
                    }
                }
            }
        }
        // Each kept modification is reloaded once, using the whole collector and the ViewModel's
        // uiInfoMap.
        for (modification in modificationSet) {
            playerFragment.reloadFilterByNames(modification, collector, viewModel.uiInfoMap)
        }
    }

    ////// 特效相关回调
    override fun onEffectSelected(effectWrapper: EffectWrapper?) {
        LogFacade.debug(
            TAG,
            "onEffectSelected():" + effectWrapper?.skyEffectTrackId
        )
        viewModel.editEffectSelectResult.postValue(
            viewModel.getEffectContext(effectWrapper)?.config?.item
        )
        panelFragment.setCurrSelectedCustomEffect(effectWrapper)
        viewModel.moveProTrackIndex(playerFragment.timeline, effectWrapper?.skyEffectTrackId)
    }

    /**
     * Edit, replace and clone events are only logged; they change no state here.
     */
    override fun onEffectEdit(effectWrapper: EffectWrapper) {
        LogFacade.debug(
            TAG,
            "onEffectEdit():" + effectWrapper.skyEffectTrackId
        )
    }

    override fun onEffectChanged(effectWrapper: EffectWrapper) {
        LogFacade.debug(
            TAG,
            "onEffectChanged():" + effectWrapper.skyEffectTrackId
        )
        // Changes from the adjust view are written straight into the timeline through the
        // ViewModel.
        viewModel.updateEffect(playerFragment.timeline, effectWrapper)
    }

    override fun onEffectReplaced(effectWrapper: EffectWrapper) {
        LogFacade.debug(
            TAG,
            "onEffectReplaced():" + effectWrapper.skyEffectTrackId
        )
    }

    override fun onEffectDeleted(effectWrapper: EffectWrapper) {
        LogFacade.debug(
            TAG,
            "onEffectDeleted():" + effectWrapper.skyEffectTrackId
        )
        // The adjust view removes the wrapper here, and again when the removeEffectsResult
        // observer fires, which also updates the panel.
        adjustFragment.removeEffect(effectWrapper)
        viewModel.removeEffect(
            playerFragment.timeline,
            effectWrapper,
            viewModel.removeEffectsResult
        )
    }

    override fun onEffectClone(effectWrapper: EffectWrapper) {
        LogFacade.debug(
            TAG,
            "onEffectClone():" + effectWrapper.skyEffectTrackId
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Closes the session opened in initListeners; it runs before super.onDestroy while the
        // ViewModel is still reachable.
        viewModel.closeEditSession()
        super.onDestroy()
    }

    ///// panel fragment 回调
    override fun onCustomEffectClick(effectContext: EffectContext) {
        // Selecting an effect in the panel selects the same wrapper in the adjust view.
        adjustFragment.setSelectedEffect(effectContext.wrapper)
    }

    override fun onCustomEffectDelete(effectContext: EffectContext) {
        // 单个删除特效
        onEffectDeleted(effectContext.wrapper)
    }

    private fun addEffectToUI(context: EffectContext) {
        var type = 1
        // An inputType of 1 or 2 gives adjust type 0; any other value, e.g. 0 or 3, keeps type 1.
        if (context.config.inputType == 1 ||
            context.config.inputType == 2
        ) {
            //全片
            type = 0
        }

        adjustFragment.addEffect(context.wrapper, type)
        panelFragment.addCustomEffect(context)
    }

}
