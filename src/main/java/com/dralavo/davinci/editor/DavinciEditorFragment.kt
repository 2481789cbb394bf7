/*
 * Hosts an editing canvas (`davinciView`) and three child panels for backgrounds, stickers and
 * text. It turns each panel's picks into canvas layers built by `LayerFactory`. Canvas events are
 * passed back out to the host activity through `EditorCallback`. The current background path, mask
 * path, lock value and last picked ids live in fields that are saved with the canvas state and
 * restored in `onCreate`; the background is then re-applied once the canvas has been measured.
 * Export first looks for ad-locked background or layers; if it finds any, a reward-ad dialog
 * either removes them or shows an ad, and only then is the image written.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.doOnPreDraw
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.layers.BaseLayer2
import com.dralavo.davinci.editor.layers.LayerFactory
import com.dralavo.davinci.editor.layers.SegmentLayer
import com.dralavo.davinci.editor.layers.TextLayer
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.LockType
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.util.AnalyticsDelegate
import com.dralavo.davinci.util.CacheDirs
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.widget.DavinciView
import com.dralavo.davinci.widget.dialog.RewardAdTipDialog
import java.io.File
import kotlinx.android.synthetic.main.de_fragment_davinci_editor.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("unused")
class DavinciEditorFragment : DeBaseFragment(), BgMainFragment.Callback,
    StickerMainFragment.StickerSelectListener, TextMainFragment.TextListener,
    DavinciView.DavinciCallback {

    /**
     * Reuses a panel the child FragmentManager restored under this tag, and creates one only when
     * none exists; the tag must match the one `switchPanel` adds with, or a restored panel would
     * be added a second time.
     */
    private val bgMainFragment: BgMainFragment by lazy {
        (childFragmentManager.findFragmentByTag("BgMainFragment") as? BgMainFragment)
            ?: BgMainFragment.get()
    }

    private val stickerMainFragment: StickerMainFragment by lazy {
        (childFragmentManager.findFragmentByTag("StickerMainFragment") as? StickerMainFragment)
            ?: StickerMainFragment.newInstance()
    }

    private val textMainFragment: TextMainFragment by lazy {
        (childFragmentManager.findFragmentByTag("TextMainFragment") as? TextMainFragment)
            ?: TextMainFragment.newInstance()
    }

    private var listener: EditorCallback? = null
    /**
     * Set in `onAttach`; reading it before attach throws, because it is `lateinit`.
     */
    private lateinit var appContext: Context

    /**
     * 保存当前的背景图信息
     */
    private var bgId: String? = null
    private var stickerId: String? = null
    private var bgPath: String? = null
    private var maskPath: String? = null
    /**
     * Lock value of the current background; starts as NONE and is compared with
     * `AD_LOCK.biRequired` when deciding whether export needs the ad dialog.
     */
    private var biRequired = LockType.NONE.biRequired

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context.applicationContext
        // The host activity must implement `EditorCallback`, otherwise attaching fails at once
        // with a RuntimeException.
        listener = if (context is EditorCallback) {
            context
        } else {
            throw RuntimeException("$context must implement ${EditorCallback::javaClass}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the editor fields are read here; the canvas layers are restored later in
        // `onViewCreated`, once the view exists.
        if (savedInstanceState != null) {
            bgId = savedInstanceState.getString(KEY_CURR_BG_ID)
            stickerId = savedInstanceState.getString(KEY_CURR_STICKER_ID)
            bgPath = savedInstanceState.getString(KEY_CURR_BG_PATH)
            biRequired = savedInstanceState.getInt(KEY_CURR_BG_BI_REQUIRED)
            maskPath = savedInstanceState.getString(KEY_CURR_MASK_BG_PATH)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.de_fragment_davinci_editor, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        DeBitmapLoader.addLoadingUrlsToCompleted()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Canvas state goes into the same bundle and is read back by
        // `onRestoreInstanceStateSerializable` in `onViewCreated`.
        davinciView?.onSaveInstanceStateSerializable(outState)

        outState.putString(KEY_CURR_BG_ID, bgId)
        outState.putString(KEY_CURR_STICKER_ID, stickerId)
        outState.putString(KEY_CURR_BG_PATH, bgPath)
        outState.putInt(KEY_CURR_BG_BI_REQUIRED, biRequired)
        outState.putString(KEY_CURR_MASK_BG_PATH, maskPath)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        System.gc()

        // The canvas is restored before `initDavinciView`, which only queues the base layer and
        // background for the first pre-draw, so that work runs on top of the restored state.
        if (savedInstanceState != null) {
            davinciView.onRestoreInstanceStateSerializable(savedInstanceState)
        }
        initListeners()
        initDavinciView()
        switchPanel("BgMainFragment")
    }


    private fun tryExport() {
        if (hasLockedBackground() || hasAdLockedLayer()) {
            showAdDialog()
        } else {
            exportImage()
        }
    }


    private fun initListeners() {
        backBtn.setOnClickListener { activity?.onBackPressed() }
        undoBtn.setOnClickListener {
            davinciView.undoLayer()
            AnalyticsDelegate.onEvent("DavinciEditUndoClick")
        }
        redoBtn.setOnClickListener {
            davinciView.redoLayer()
            AnalyticsDelegate.onEvent("DavinciEditRedoClick")
        }

        addSegmentItemBtn.setOnClickListener {
            listener?.onAddSegmentClick()
            AnalyticsDelegate.onEvent("DavinciSegmentAddBtnClick")
        }

        // Analytics are recorded on every click, whether the ad dialog opens or export starts; ids
        // not yet picked are sent as empty labels.
        doneBtn.setOnClickListener {
            tryExport()

            bgId?.let {
                AnalyticsDelegate.recordEvent("DavinciBgSelectClick", it)
            }
            stickerId?.let {
                AnalyticsDelegate.recordEvent("DavinciStickerSelectClick", it)
            }
            AnalyticsDelegate.recordEvent(
                "DavinciTextLayerCount",
                davinciView.textLayerCount().toString()
            )
            AnalyticsDelegate.recordLabeledEvent(
                "DavinciEditCompleteClick",
                bgId ?: "", stickerId ?: ""
            )
        }

        replaceSegmentBtn.setOnClickListener {
            listener?.onAddSegmentClick()
            AnalyticsDelegate.onEvent("DavinciSegmentAddBtnClick")
        }

        davinciView.setDavinciCallback(this)
    }


    private fun hasLockedBackground(): Boolean {
        // The `!!` relies on `hasImgBgLayer()` being checked first; `&&` short-circuits, so the
        // lock value is read only when a background layer exists.
        return davinciView.hasImgBgLayer()
                && davinciView.imageBgLayer!!.bundle.getInt(LockType.AD_LOCK.name) == LockType.AD_LOCK.biRequired
    }

    @Suppress("RedundantIf")
    private fun hasAdLockedLayer(): Boolean {
        // Only layers whose bundle holds an `AD_LOCK` value, such as stickers from
        // `onStickerImageReady`, can match; for a missing key, `Bundle.getInt` returns 0.
        val layers = davinciView.allNormalLayer
        return layers.any {
            if (it.bundle.getInt(LockType.AD_LOCK.name) == LockType.AD_LOCK.biRequired) {
                true
            } else {
                false
            }
        }
    }

    private fun initDavinciView() {
        // 等视图测量完成后再添加底层和恢复背景
        davinciView.doOnPreDraw {
            davinciView.addLayer(
                LayerFactory.createTransparentBgLayer(appContext, davinciView.width, davinciView.height, davinciView.width, davinciView.height)
            )
            bgPath?.let {
                applyBackground(it, maskPath, biRequired)
            }
        }

        // Panels stay hidden until `addOrReplaceSegment` first reveals them.
        editPanelLayout.isInvisible = true
    }

    override fun onLayerSelected(
        layer: BaseLayer2?,
        previousLayer: BaseLayer2?
    ) {
        // Keeps the text panel in step with the selection: a selected text layer loads its style
        // into the panel, and anything else brings back the add-text layout.
        if (layer is TextLayer) {
            textMainFragment.run {
                hideAddTextLayout()
                applyTextStyle(layer.text, layer.textColor, layer.bgColor)
            }
        } else {
            textMainFragment.showAddTextLayout()
        }

        if (layer is SegmentLayer) {
            listener?.onSegmentSelected(layer.segmentId)
        } else {
            // A null id tells the host that no segment layer is selected.
            listener?.onSegmentSelected(null)
        }
    }

    override fun onLayerUndoChanged(canUndo: Boolean) {
        // `isSelected` serves as the enabled look of the button, driven by the canvas history.
        undoBtn.isSelected = canUndo
    }

    override fun onRedoChanged(canRedo: Boolean) {
        redoBtn.isSelected = canRedo
    }

    /**
     * Order matters: the text panel is shown first, and then its add layout is hidden, its style
     * filled in and the input opened with the layer's current text.
     */
    override fun onTextEditRequested(textLayer: TextLayer) {
        listener?.onTextEditRequested()
        showTextPanel()
        textMainFragment.hideAddTextLayout()
        textMainFragment.applyTextStyle(textLayer.text, textLayer.textColor, textLayer.bgColor)
        textMainFragment.openTextInput(textLayer.text)
    }

    fun showBgPanel() {
        switchPanel("BgMainFragment")
    }

    fun showStickerPanel() {
        switchPanel("StickerMainFragment")
    }

    fun showTextPanel() {
        switchPanel("TextMainFragment")
        // Chooses the panel layout from the canvas selection, so opening the panel while a text
        // layer is selected goes straight to editing.
        if (davinciView.isTextLayerSelected()) {
            textMainFragment.hideAddTextLayout()
        } else {
            textMainFragment.showAddTextLayout()
        }
    }

    /**
     * Adds any panel not yet in the child manager, then shows the requested one and hides the
     * other two, all in one transaction. An unknown tag only adds the panels.
     * `commitAllowingStateLoss` does not throw after the state is saved, but that change may then
     * be lost.
     */
    private fun switchPanel(tag: String) {
        // Returns early when the fragment is not attached, because `childFragmentManager` cannot
        // be used then.
        if (!isAdded) return
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        if (!fm.fragments.contains(bgMainFragment)) {
            ft.add(R.id.editPanelLayout, bgMainFragment, "BgMainFragment")
        }
        if (!fm.fragments.contains(stickerMainFragment)) {
            ft.add(R.id.editPanelLayout, stickerMainFragment, "StickerMainFragment")
        }
        if (!fm.fragments.contains(textMainFragment)) {
            ft.add(R.id.editPanelLayout, textMainFragment, "TextMainFragment")
        }
        when (tag) {
            "BgMainFragment" -> {
                ft.hide(stickerMainFragment)
                ft.hide(textMainFragment)
                ft.show(bgMainFragment)
                bgMainFragment
            }
            "StickerMainFragment" -> {
                ft.hide(bgMainFragment)
                ft.hide(textMainFragment)
                ft.show(stickerMainFragment)
                stickerMainFragment
            }
            "TextMainFragment" -> {
                ft.hide(bgMainFragment)
                ft.hide(stickerMainFragment)
                ft.show(textMainFragment)
                textMainFragment
            }
            else -> null
        }
        ft.commitAllowingStateLoss()
    }

    private fun exportImage() {
        val exportPath = CacheDirs.getResultImagePath(appContext)
        // The selection is cleared and a redraw requested before the loading dialog appears and
        // the export starts.
        davinciView.setSelectedLayer(null)
        davinciView.invalidate()
        showLoading(getString(R.string.de_export_image))
        lifecycleScope.launch(Dispatchers.Main) {
            // The half-second suspend on the main dispatcher does not block it, so the redraw and
            // the loading dialog are handled before export begins.
            delay(500)
            val useWatermark = DavinciComponents.getOption()?.useWatermark ?: false
            // `Uri.parse` throws on a null string, so a missing option or a missing watermark URI
            // ends up as a null watermark instead of an error.
            val watermark = try {
                Uri.parse(DavinciComponents.getOption()?.watermarkUri)
            } catch (ignore: Exception) {
                null
            }
            // Export runs on the IO dispatcher, and any exception becomes `false`; the host gets
            // `exportPath` only on success, and a toast is shown otherwise.
            val success = withContext(Dispatchers.IO) {
                try {
                    davinciView.export(
                        exportPath,
                        useWatermark,
                        watermark
                    )
                    true
                } catch (ignore: Exception) {
                    false
                }
            }
            hideProgressDialog()
            if (success) {
                listener?.onExported(exportPath)
            } else {
                Toast.makeText(
                    appContext,
                    R.string.de_pic_export_error,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun showAdDialog() {
        // The first action removes the locked content so the user can export without it. The
        // second shows an ad and exports in its completion callback; if no ad provider is
        // configured, nothing happens.
        RewardAdTipDialog(requireContext(),
            {
                if (hasLockedBackground()) {
                    // Asks the background panel to clear its selection instead of changing the
                    // canvas directly.
                    bgMainFragment.onSelectionCleared()
                }
                if (hasAdLockedLayer()) {
                    // Removal is launched in the fragment's lifecycle scope and is cancelled if
                    // that lifecycle ends.
                    lifecycleScope.launch {
                        davinciView.removeAllRewardNormalLayer()
                    }
                }
            },
            {
                DavinciComponents.provideDavinciAd()?.showAd(requireActivity()) {
                    exportImage()
                }
            }
        ).show()
    }

    override fun onBackgroundSelected(
        item: BgItem,
        bgFile: File,
        maskFile: File?
    ) {
        // Picks that arrive while detached are dropped, because the canvas and context would not
        // be usable.
        if (!isAdded) return
        bgPath = bgFile.absolutePath
        biRequired = item.biRequired
        maskPath = maskFile?.absolutePath
        bgId = item.id
        applyBackground(bgFile.absolutePath, maskFile?.absolutePath, item.biRequired)
    }

    override fun onStickerImageReady(item: StickerItem, imageFile: File) {
        if (!isAdded) return
        val newLayerLocation = davinciView.newLayerLocation
        val layer = LayerFactory.createImageLayer(appContext, imageFile.absolutePath)
        // The item's lock value is stored under the `AD_LOCK` key so that `hasAdLockedLayer` can
        // find this layer at export time.
        layer.bundle.putInt(LockType.AD_LOCK.name, item.biRequired)
        davinciView.addLayer(layer, newLayerLocation.x, newLayerLocation.y)
        davinciView.setSelectedLayer(layer)

        stickerId = item.id
    }

    override fun onImageSelected(path: String?) {
        // A null path is ignored and adds no layer.
        if (path != null) {
            davinciView.addLayerToCenter(LayerFactory.createImageLayer(appContext, path))
        }
    }

    /**
     * Saves the arguments into the fields and then swaps the background and mask layers; a null
     * path removes that layer. Both layers are sized to the current canvas, so this needs a
     * measured view, which is why `initDavinciView` defers it. Both layers get the lock value, but
     * only the background one is checked by `hasLockedBackground`.
     */
    private fun applyBackground(imgPath: String?, maskPath: String?, biRequired: Int) {
        bgPath = imgPath
        this.maskPath = maskPath
        this.biRequired = biRequired
        if (imgPath == null) {
            davinciView.setImageBgLayer(null)
        } else {
            val layer = LayerFactory.createImageBgLayer(
                appContext,
                imgPath.toString(),
                davinciView.width, davinciView.height
            )
            layer.bundle.putInt(LockType.AD_LOCK.name, biRequired)
            davinciView.setImageBgLayer(layer)
        }

        if (maskPath == null) {
            davinciView.setImageMaskLayer(null)
        } else {
            val layer = LayerFactory.createImageMaskLayer(
                appContext,
                maskPath.toString(),
                davinciView.width, davinciView.height
            )
            layer.bundle.putInt(LockType.AD_LOCK.name, biRequired)
            davinciView.setImageMaskLayer(layer)
        }
    }

    override fun onTextAdded(
        content: String,
        textColor: Int,
        bgColor: Int
    ) {
        // The text layer is placed at the canvas's next new-layer position and sized to the
        // canvas.
        val newLayerLocation = davinciView.newLayerLocation
        val layer = LayerFactory.createTextLayer(
            appContext, content,
            davinciView.width, davinciView.height,
            newLayerLocation.x.toFloat(), newLayerLocation.y.toFloat()
        )
        layer.setForegroundColor(textColor)
        layer.setBackgroundColor(bgColor)

        davinciView.addLayer(layer)
        // Selecting the new layer makes it the current text that later color and content changes
        // apply to.
        davinciView.setSelectedLayer(layer)
        textMainFragment.hideAddTextLayout()
    }

    override fun onTextColorSelected(color: Int) {
        davinciView.updateCurrTextForegroundColor(color)
    }

    override fun onBgColorSelected(color: Int) {
        davinciView.updateCurrTextBackgroundColor(color)
    }

    override fun onTextCommitted(content: String) {
        davinciView.updateCurrTextContent(content)
    }

    override fun onLocalPathPicked(path: String) {
        // A locally picked image is treated as unlocked and has no mask; `bgId` keeps its last
        // value.
        applyBackground(path, null, LockType.NONE.biRequired)
    }

    override fun onLayerDeleted(layer: BaseLayer2) {
        if (layer is SegmentLayer) {
            val segmentId = layer.segmentId
            // The host is told only when no other layer with this segment id is left; if two
            // layers share id "a", deleting one reports nothing.
            if (segmentId != null && !davinciView.isSegmentLayerExist(segmentId)) {
                listener?.onSegmentDeleted(segmentId)
            }
        }
    }

    override fun onCleared() {
        // Resets the background fields and removes both canvas layers; `bgId` is left unchanged.
        bgPath = null
        maskPath = null
        biRequired = LockType.NONE.biRequired
        davinciView.onRemoveImageBgAndMaskLayer()
    }

    /**
     * Contract the host activity must implement; it is checked in `onAttach`.
     */
    interface EditorCallback {

        fun onExported(path: String)

        /**
         * 分割层被删除时的回调
         */
        fun onSegmentDeleted(segmentId: String)

        fun onSegmentSelected(segmentId: String?)

        fun onAddSegmentClick()

        fun onTextEditRequested()
    }

    /**
     * Hides the replace button and the portrait hint. The first time, it also reveals the panels
     * and marks the background panel loaded. It then adds or replaces the segment layer for `tag`
     * at the canvas center and selects it.
     */
    fun addOrReplaceSegment(path: String, tag: String) {
        replaceSegmentBtn.run {
            if (isVisible) isGone = true
        }

        segmentPortrait.run {
            if (isVisible) {
                isGone = true
            }
        }
        editPanelLayout.run {
            if (!isVisible) {
                isVisible = true
                bgMainFragment.markLoaded()
            }
        }
        val block = {
            val segmentLayer = LayerFactory.createStickerLayer(appContext, path)
            davinciView.run {
                // The offset is half the canvas size; on a 1080×1920 canvas that is 540, 960.
                segmentLayer.offsetX = width / 2f
                segmentLayer.offsetY = height / 2f
                addOrReplaceSegmentLayer(segmentLayer, tag)
                setSelectedLayer(segmentLayer)
            }
        }
        // 视图尚未测量时等到绘制前再添加
        if (davinciView.width == 0) {
            davinciView.doOnPreDraw { block() }
        } else {
            block()
        }
    }

    companion object {
        /**
         * Bundle keys for the editor fields that survive recreation; they are written in
         * `onSaveInstanceState` and read in `onCreate`.
         */
        private const val KEY_CURR_BG_ID = "key_curr_bg_id"
        private const val KEY_CURR_STICKER_ID = "key_curr_sticker_id"
        private const val KEY_CURR_BG_PATH = "key_curr_bg_path"
        private const val KEY_CURR_BG_BI_REQUIRED = "key_curr_bg_bi_required"
        private const val KEY_CURR_MASK_BG_PATH = "key_curr_mask_bg_path"

        @JvmStatic
        fun newInstance(): DavinciEditorFragment = DavinciEditorFragment()
    }
}
