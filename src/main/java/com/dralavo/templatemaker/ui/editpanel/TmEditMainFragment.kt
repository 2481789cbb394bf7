/*
 * Hosts the preview and adjust child fragments and acts on requests from the activity-scoped
 * TemplateMakerViewModel. The effects list is the state they share. applyEffect unzips an effect,
 * parses it, adds it to the player's filter chain and hands it to both children. removeEffect
 * takes it out of the list and both children. export reads the list's order for the posted config
 * and its highest OrangeFilter version. A text effect goes through TmTextInputActivity, with
 * editingText holding the effect until the result returns. The adjust fragment's callbacks are
 * matched back to effects by wrapper.
 */
package com.dralavo.templatemaker.ui.editpanel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.material.pro.bean.EffectConfig
import com.ai.material.pro.bean.EffectContext
import com.ai.material.pro.bean.EffectItem
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.util.EffectDataParser
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.FileUtils
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.export.ExportCallback
import com.dralavo.templatemaker.post.CustomTmpResultActivity
import com.dralavo.templatemaker.post.bean.CustomTmpPostParam
import com.dralavo.templatemaker.widget.ProgressDialogHelper
import com.google.gson.Gson
import com.dralavo.templatemaker.ui.TemplateMakerViewModel
import com.dralavo.templatemaker.ui.editpanel.adjust.TmEditAdjustFragment
import com.dralavo.templatemaker.ui.editpanel.preview.TmEditPreviewFragment
import com.yy.bi.videoeditor.pojo.InputBean
import kotlinx.android.synthetic.main.fragment_tm_edit_main.*
import java.io.File

/**
 * The edit panel of the template maker: the preview of the background video with its effects
 * ([TmEditPreviewFragment]) under their layers ([TmEditAdjustFragment]). It puts on the effects the
 * effect panel asks for (the session's photo or video goes into the first), opens the text input of
 * a tapped text effect, and Make exports the video to the result screen.
 */
class TmEditMainFragment : BizBaseFragment(), TmEditAdjustFragment.EffectChangeListener {

    companion object {
        private const val REQUEST_TEXT = 880

        @JvmStatic
        fun newInstance() = TmEditMainFragment()
    }

    private lateinit var templateMakerViewModel: TemplateMakerViewModel
    private lateinit var previewFragment: TmEditPreviewFragment
    private lateinit var adjustFragment: TmEditAdjustFragment
    private val effects = ArrayList<EffectContext>()
    private var editingText: EffectContext? = null

    /** The last video Make exported. */
    var exportedPath: String? = null
        private set

    override fun getRootLayoutId() = R.layout.fragment_tm_edit_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity scope is what lets this fragment share state with the effect panel.
        templateMakerViewModel = ViewModelProviders.of(requireActivity()).get(TemplateMakerViewModel::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // After recreation, the FragmentManager restores the children itself, so they are looked
        // up by tag instead of being added again.
        if (savedInstanceState == null) {
            previewFragment = TmEditPreviewFragment.create()
            adjustFragment = TmEditAdjustFragment.newInstance()
            // commitNow attaches the children before the listener is set on the adjust fragment
            // below.
            childFragmentManager.beginTransaction()
                .add(R.id.previewContainer, previewFragment, "tm_preview_tag")
                .add(R.id.adjustContainer, adjustFragment, "tm_adjust_tag")
                .commitNow()
        } else {
            previewFragment = childFragmentManager.findFragmentByTag("tm_preview_tag") as TmEditPreviewFragment
            adjustFragment = childFragmentManager.findFragmentByTag("tm_adjust_tag") as TmEditAdjustFragment
        }
        adjustFragment.listener = this
    }

    override fun initListener() {
        makeTv.setOnClickListener { export() }
        with(templateMakerViewModel) {
            // A downloaded effect the panel chose is put on like a tapped one.
            selectEffectResult.observe(this@TmEditMainFragment, Observer { effectToApply.value = it })
            // A null item is ignored.
            effectToApply.observe(this@TmEditMainFragment, Observer { item -> item?.let { applyEffect(it) } })
            playRequest.observe(this@TmEditMainFragment, Observer {
                // true starts playback; false or null pauses it.
                if (it == true) previewFragment.startPlay() else previewFragment.pausePlayback()
            })
            autoCutClick.observe(this@TmEditMainFragment, Observer {
                // Each true click flips autoCutState. A state of null counts as false, so the
                // first click sets it to true.
                if (it == true) autoCutState.value = autoCutState.value != true
            })
            bgMusic.observe(this@TmEditMainFragment, Observer { music ->
                music?.clipPath?.let { previewFragment.setBackgroundMusic(File(it)) }
            })
        }
    }

    /**
     * Unpacks the effect, puts it on the player and as a layer on the preview; an effect of a
     * category that takes one at a time replaces the one before. The first effect takes the
     * session's photo or video.
     */
    private fun applyEffect(item: EffectItem) {
        // An item without a zip is ignored.
        val zip = item.effectZipPath ?: return
        // The directory name pairs the item id with the current effect count. For example, id 12
        // with two effects already on gives "12_2".
        val dir = File(AppCacheFileUtil.getCacheDir("tm_effects"), "${item.id}_${effects.size}")
        // An unzip result of 0 or less is treated as a failure, and no effect is added.
        if (FileUtils.unzip(zip, dir.absolutePath) <= 0) {
            ToastUtil.showToast(R.string.str_app_download_fail)
            return
        }
        if (item.actionType == EffectItem.ACTION_TYPE_SINGLE) {
            // Every effect of the same effType is removed before the new one is added.
            effects.filter { it.config.item?.effType == item.effType }.forEach { removeEffect(it) }
        }
        val info = templateMakerViewModel.getTemplateInfo()
        // A video whose size cannot be read is laid out as the preview shows it.
        val width = info.width.takeIf { it > 0 } ?: previewContainer.width
        val height = info.height.takeIf { it > 0 } ?: previewContainer.height
        // The duration is in seconds and is scaled to milliseconds here. For example, 15 s becomes
        // 15000.
        val wrapper = EffectDataParser().parse(dir.absolutePath, info.duration * 1000, width, height)
        // This check runs after the removals above. So an effect that replaces the only one on the
        // video still gets the session's input.
        val input = templateMakerViewModel.getEffectConfigs()?.firstOrNull()?.takeIf { effects.isEmpty() }
        val config = EffectConfig.Builder().setEffectItem(item)
            .setInputPath(input?.inputPath).setInputType(input?.inputType ?: 0).build()
        // Without a filter chain, effectId is -1.
        wrapper.effectId = templateMakerViewModel.filterChain?.addEffect(File(dir, "effect0.ofeffect").absolutePath, 1f) ?: -1
        val context = EffectContext(config, wrapper)
        effects.add(context)
        previewFragment.addEffect(context)
        adjustFragment.setVideoSize(width, height)
        // The second argument is 1 for a text effect and 2 otherwise.
        adjustFragment.addEffect(wrapper, if (textInput(item) != null) 1 else 2)
        templateMakerViewModel.selectedEffect.value = item
        templateMakerViewModel.currentEffectItem.value = item
        // A text effect asks for its text at once.
        textInput(item)?.let { editText(context, it) }
    }

    private fun removeEffect(context: EffectContext) {
        effects.remove(context)
        previewFragment.removeEffect(context)
        adjustFragment.removeEffect(context.wrapper)
    }

    /**
     * The text input is the item's first input whose type is "string"; null when there is none.
     */
    private fun textInput(item: EffectItem?): InputBean? = item?.inputList?.firstOrNull { it.type == "string" }

    private fun export() {
        // Without any effect there is nothing to make, so only a toast is shown.
        if (effects.isEmpty()) {
            ToastUtil.showToast(R.string.tmp_pick_effect_first)
            return
        }
        previewFragment.pausePlayback()
        // Make stays disabled until the export ends or is closed, so only one export runs at a
        // time.
        makeTv.isEnabled = false
        val progressDialog = ProgressDialogHelper(requireActivity())
        // Its close stops the export.
        progressDialog.setCloseClickListener {
            previewFragment.cancelExport()
            progressDialog.dismiss()
            // Closing the dialog re-enables Make, so a new export can start.
            makeTv.isEnabled = true
        }
        progressDialog.show()
        // The file name carries the current time, so each export writes a new file.
        val output = File(AppCacheFileUtil.getCacheDir("tm_export"), "tm_${System.currentTimeMillis()}.mp4")
        previewFragment.exportVideo(output.absolutePath, 30, false, object : ExportCallback<String>() {
            override fun onProgressUpdate(percent: Int) {
                progressDialog.progress = percent
            }

            override fun onSuccess(result: String) {
                progressDialog.dismiss()
                makeTv.isEnabled = true
                exportedPath = result
                // The post names the effects as "make the same" reads them, by their ids.
                val config = Gson().toJson(effects.map { mapOf("effId" to it.config.item?.id) })
                // The minimum version is the highest ofVersion among the effects. The background
                // id and file come from the session.
                CustomTmpResultActivity.start(requireContext(), CustomTmpPostParam(config, templateMakerViewModel.bgVideoId,
                    effects.maxOfOrNull { it.wrapper.ofVersion } ?: 0, templateMakerViewModel.templateFile.absolutePath, result))
            }

            override fun onFailure(e: Throwable) {
                progressDialog.dismiss()
                makeTv.isEnabled = true
                // A failed export only re-enables Make and shows a toast; exportedPath keeps its
                // last value.
                ToastUtil.showToast(R.string.tmp_export_failed)
            }
        })
    }

    override fun onEffectClicked(effectWrapper: EffectWrapper) {
        // Wrappers are matched by equality. A tap on an effect not in the list does nothing.
        val context = effects.firstOrNull { it.wrapper == effectWrapper } ?: return
        textInput(context.config.item)?.let { editText(context, it) }
    }

    private fun editText(context: EffectContext, input: InputBean) {
        editingText = context
        // The input starts empty, and multiline is on only when the input's multiline is 1.
        TmTextInputActivity.launch(this, null, input.maxLength, input.multiline == 1, REQUEST_TEXT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_TEXT || resultCode != Activity.RESULT_OK) return
        // Without the effect that asked for text, the result is dropped.
        val context = editingText ?: return
        val input = textInput(context.config.item) ?: return
        val text = TmTextInputActivity.getInputContent(data) ?: return
        // The new text is written into the effect's files. The preview then reapplies the wrapper
        // so the change shows.
        EffectDataParser().replaceEffectText(input, context.wrapper.effectDir, text)
        previewFragment.applyMatrixTransform(context.wrapper)
    }

    override fun onEffectPressed(effectWrapper: EffectWrapper) {
    }

    override fun onEffectReleased(effectWrapper: EffectWrapper) {
    }

    override fun onEffectTransformed(effectWrapper: EffectWrapper) {
        // A move or resize on the layer is passed on to the preview's copy of the effect.
        previewFragment.applyMatrixTransform(effectWrapper)
    }

    override fun onEffectLongPressed(effectWrapper: EffectWrapper) {
    }

    override fun onEffectSelected(effectWrapper: EffectWrapper?) {
        // A null or unknown wrapper leaves the current effect as it is.
        val item = effects.firstOrNull { it.wrapper == effectWrapper }?.config?.item ?: return
        templateMakerViewModel.currentEffectItem.value = item
    }

    override fun onDestroyView() {
        // Clearing the listener keeps the adjust fragment from calling back into a fragment whose
        // view is gone.
        adjustFragment.listener = null
        super.onDestroyView()
    }
}
