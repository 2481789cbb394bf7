/*
 * Places effect layers over a video preview and forwards touch and transform events on those
 * layers to a listener as their EffectWrapper. The edit rect, where the video fits in the adjust
 * view, must be known before any layer can be built. It is computed after the first layout of the
 * view or when setVideoSize is called, and only once both the view and the video have positive
 * sizes. Effects added before that are queued and replayed in order once the rect exists.
 * effectMap links each wrapper to its layer, so layer callbacks can find their wrapper.
 */
package com.dralavo.templatemaker.ui.editpanel.adjust

import android.app.Application
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dralavo.log.Logger
import com.dralavo.templatemaker.R
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.ui.adjust.widget.BaseLayer as AdjustLayer
import com.ai.material.pro.ui.adjust.widget.DoubleLayer as FrameLayer
import com.ai.material.pro.ui.adjust.widget.StickerLayer as ItemLayer
import com.ai.material.pro.ui.adjust.widget.Layers as LayerUtils
import com.ai.material.pro.ui.adjust.widget.OnLayerChangedListener

import kotlinx.android.synthetic.main.fragment_tm_edit_adjust.*

import java.util.LinkedList

import kotlin.math.min

class TmEditAdjustFragment : Fragment(), OnLayerChangedListener {
    /**
     * Set in onCreate; layers are only built after the view has a size, so it is already set by
     * then.
     */
    lateinit var appContext: Application


    /**
     * Both start at 0, which makes calcEditRect return early until setVideoSize supplies real
     * values.
     */
    var videoWidth = 0
    var videoHeight = 0

    private var editRectReady = false

    /**
     * Holds the arguments of an addEffect call that arrived before the edit rect was ready.
     */
    class PendingEffect(val effectWrapper: EffectWrapper, val mode: Int)

    // Effects added before the edit rect is known wait here until it is calculated
    private val pendingQueue = LinkedList<PendingEffect>()

    private val effectWrappers = arrayListOf<EffectWrapper>()
    /**
     * Lets selectEffect and removeEffect find a wrapper's layer, and lets layer callbacks find a
     * layer's wrapper.
     */
    private val effectMap = HashMap<EffectWrapper, AdjustLayer>()


    /**
     * Kept in adjust view coordinates and updated in place by calcEditRect; the same instance is
     * passed to the layer factories and covertTransform.
     */
    private val editRect = Rect()



    companion object {
        @JvmStatic
        fun newInstance(): TmEditAdjustFragment = TmEditAdjustFragment()
    }

    /**
     * Each callback reports a layer event as the wrapper it was added with; a null in
     * onEffectSelected means the selection was cleared.
     */
    interface EffectChangeListener {
        fun onEffectPressed(effectWrapper: EffectWrapper)
        fun onEffectReleased(effectWrapper: EffectWrapper)
        fun onEffectTransformed(effectWrapper: EffectWrapper)
        fun onEffectClicked(effectWrapper: EffectWrapper)
        fun onEffectLongPressed(effectWrapper: EffectWrapper)
        fun onEffectSelected(effectWrapper: EffectWrapper?)
    }

    var listener: EffectChangeListener? = null

    /**
     * Builds the layer by mode: 0 gives a double layer, 2 a sticker layer, and any other value a
     * text layer. The new layer is then added to the view and becomes the selected one.
     */
    fun addEffect(effectWrapper: EffectWrapper, mode: Int) {
        if (!editRectReady) {
            synchronized(pendingQueue) {
                pendingQueue.offer(PendingEffect(effectWrapper, mode))
            }
            return
        }
        effectWrappers.add(effectWrapper)
        val item = when (mode) {
            0 -> LayerUtils.createDoubleLayer(
                appContext,
                effectWrapper,
                editRect,
                videoWidth,
                videoHeight
            )

            2 -> LayerUtils.createStickerLayer(
                appContext,
                effectWrapper,
                editRect,
                videoWidth,
                videoHeight
            )

            else -> LayerUtils.createTextLayer(
                appContext,
                effectWrapper,
                editRect,
                videoWidth,
                videoHeight
            )
        }
        effectMap[effectWrapper] = item
        adjustView.addLayer(item)
        adjustView.selectedLayer = item
    }


    /**
     * Scans every entry in effectMap, so the cost grows with the number of effects. Returns null
     * for a layer that was not added through addEffect.
     */
    fun findWrapperByLayer(layer: AdjustLayer): EffectWrapper? {
        return effectMap.entries.find { it.value == layer }?.key
    }

    fun getSelectedWrapper(): EffectWrapper? {
        // The safe call covers the case where the fragment has no view, which yields null.
        return adjustView?.selectedLayer?.let { findWrapperByLayer(it) }
    }

    fun removeEffect(effectWrapper: EffectWrapper) {
        effectWrappers.remove(effectWrapper)
        // A wrapper with no layer is dropped from the list without touching the view.
        val item = effectMap.remove(effectWrapper) ?: return
        adjustView.removeLayer(item)
    }

    fun selectEffect(wrapper: EffectWrapper?) {
        // A null or unknown wrapper finds no layer, so the selection is cleared.
        adjustView.selectedLayer = effectMap[wrapper]
    }

    override fun onLayerSelected(layer: AdjustLayer?) {
        if (layer == null) {
            listener?.onEffectSelected(null)
            return
        }
        findWrapperByLayer(layer)?.let { listener?.onEffectSelected(it) }
    }

    override fun onLayerEdit(layer: AdjustLayer) {
        findWrapperByLayer(layer)?.let { listener?.onEffectClicked(it) }
    }

    fun onLayerLongPressed(layer: AdjustLayer) {
        findWrapperByLayer(layer)?.let { listener?.onEffectLongPressed(it) }
    }

    fun onLayerPressed(layer: AdjustLayer) {
        findWrapperByLayer(layer)?.let { listener?.onEffectPressed(it) }
    }

    fun onLayerReleased(layer: AdjustLayer) {
        findWrapperByLayer(layer)?.let { listener?.onEffectReleased(it) }
    }

    override fun onLayerChanged(layer: AdjustLayer) {
        // Layers with no matching wrapper are ignored. For a known one, the listener hears
        // onEffectTransformed after any transform conversion, whatever the layer type.
        findWrapperByLayer(layer)?.let { wrapper ->

            if (layer is FrameLayer) {
                wrapper.outerTransformInfo?.let {
                    LayerUtils.covertTransform(
                        it,
                        wrapper.innerTransformInfo!!,
                        layer,
                        editRect,
                        videoWidth, videoHeight
                    )
                }
            } else if (layer is ItemLayer) {
                // For sticker layers, the conversion runs only when both transform infos are
                // present.
                if (wrapper.outerTransformInfo != null && wrapper.innerTransformInfo != null) {
                    LayerUtils.covertTransform(
                        wrapper.outerTransformInfo!!,
                        wrapper.innerTransformInfo!!,
                        layer,
                        editRect,
                        videoWidth, videoHeight
                    )
                }
            }

            listener?.onEffectTransformed(wrapper)
        }
    }

    /** The template maker's layers are not cloned, replaced or deleted on the preview. */
    override fun onLayerClone(layer: AdjustLayer) {
    }

    override fun onLayerDeleted(layer: AdjustLayer) {
    }

    override fun onLayerReplaced(layer: AdjustLayer) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContext = context!!.applicationContext as Application
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tm_edit_adjust, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustView.onLayerChangedListener = this

        // The listener removes itself on the first layout change, so it computes the rect only
        // once. Later size changes have to go through setVideoSize.
        adjustView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                view.removeOnLayoutChangeListener(this)
                calcEditRect()
            }

        })
    }

    /**
     * May be called before or after layout; whichever call comes second is the one that can
     * complete the edit rect.
     */
    fun setVideoSize(width: Int, height: Int) {
        this.videoWidth = width
        this.videoHeight = height
        calcEditRect()
    }

    // Fits the video into the adjust view, centered, keeping its aspect ratio
    private fun calcEditRect() {
        if (videoWidth <= 0 || videoHeight <= 0 || adjustView == null || adjustView.width <= 0 || adjustView.height <= 0) {
            Logger.log(
                "TmEditAdjustFragment",
                "calcEditRect bgVideoWidth=$videoWidth, bgVideoHeight=$videoHeight"
            )
            return
        }
        // Example: a 1080x1920 view and a 1280x720 video give scale min(0.84375, 2.667) = 0.84375,
        // so the rect is 1080x607.
        val scale = min(
            1f * adjustView.width / videoWidth,
            1f * adjustView.height / videoHeight
        )
        editRect.set(
            0, 0, (videoWidth * scale).toInt(), (videoHeight * scale).toInt()
        )
        // Centers the rect. In the example, left = 540 - 540 = 0 and top = 960 - 303 = 657.
        editRect.offsetTo(adjustView.width / 2 - editRect.width() / 2, adjustView.height / 2 - editRect.height() / 2)

        adjustView.setEditRect(editRect)
        editRectReady = true
        handleWaitingList()
    }

    private fun handleWaitingList() {
        editRectReady = true
        synchronized(pendingQueue) {
            // Each queued effect is handed back to addEffect. editRectReady is already true, so it
            // builds a layer instead of being queued again, and the loop ends once the queue is
            // empty.
            while (!pendingQueue.isEmpty()) {
                val item = pendingQueue.poll()
                addEffect(item.effectWrapper, item.mode)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
