/*
 * Shows one draggable layer per effect over the video preview in ProAdjustView and forwards layer
 * events to the parent fragment as effect events. Effects added before the edit area is known are
 * queued. Once the video size from setVideoSize and a laid-out adjustView are both available,
 * calcEditRect fits the video into the view, centres it and drains the queue. effectMap links each
 * effect to its layer. Each layer callback finds its effect by reverse lookup and is dropped when
 * the layer is unknown. The parent fragment must implement Callback.
 */
package com.ai.material.pro.ui.adjust

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.log2.LogFacade
import com.ai.material.pro.bean.EffectWrapper
import com.ai.material.pro.ui.ProBaseFragment
import com.ai.material.pro.ui.adjust.widget.BaseLayer
import com.ai.material.pro.ui.adjust.widget.DoubleLayer
import com.ai.material.pro.ui.adjust.widget.Layers
import com.ai.material.pro.ui.adjust.widget.OnLayerChangedListener
import com.ai.material.pro.ui.adjust.widget.ProAdjustView
import com.ai.material.pro.ui.adjust.widget.StickerLayer
import com.ai.material.proeditor.R
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import java.util.LinkedList
import kotlin.math.min

/**
 * 页面调整
 */
class ProAdjustFragment : ProBaseFragment(), OnLayerChangedListener {

    companion object {

        const val TYPE_STICKER = 1

        const val TYPE_TEXT = 2

        const val TYPE_DOUBLE = 0

        private const val TAG = "ProAdjustFragment"

        @JvmStatic
        fun newInstance(): ProAdjustFragment {
            return ProAdjustFragment()
        }
    }

    /**
     * One postponed addEffect call, kept with its type so it can be replayed unchanged.
     */
    class WaitingInfo(val effectWrapper: EffectWrapper, val type: Int)

    private val effectList = ArrayList<EffectWrapper>()

    /**
     * Keyed by EffectWrapper, so lookups depend on its equals and hashCode. Finding an effect from
     * a layer is a linear scan.
     */
    private val effectMap = HashMap<EffectWrapper, BaseLayer>()

    /** 标记准备可以添加 Effect 了 */
    private var readyToAddEffect = false

    /**
     * FIFO queue that holds effects until the edit area exists. Access to it is synchronized.
     */
    private val waitingList = LinkedList<WaitingInfo>()

    private var bgVideoWidth = 0

    private var bgVideoHeight = 0

    private var callback: Callback? = null

    /**
     * The video area in adjustView pixels. It stays empty until calcEditRect succeeds.
     */
    private val editRect = Rect(0, 0, 0, 0)

    /**
     * Called from both setVideoSize and the first layout. Whichever of the two comes last
     * succeeds. Example: a 1080x1500 view with a 1280x720 video gives xRatio 0.84375 and yRatio
     * about 2.08, so ratio is 0.84375 and the rect is 1080x607. It is offset to (0, 447), which
     * letterboxes it vertically.
     */
    private fun calcEditRect() {
        if (bgVideoWidth <= 0 || bgVideoHeight <= 0) {
            LogFacade.info(TAG, "calcEditRect bgVideoWidth=$bgVideoWidth, bgVideoHeight=$bgVideoHeight")
            return
        }

        val adjustView = view?.findViewById<ProAdjustView>(R.id.adjustView)
        if (adjustView == null || adjustView.width <= 0 || adjustView.height <= 0) {
            LogFacade.info(TAG, "calcEditRect bgVideoWidth=$bgVideoWidth, bgVideoHeight=$bgVideoHeight")
            return
        }

        val xRatio = adjustView.width * 1.0f / bgVideoWidth
        val yRatio = adjustView.height * 1.0f / bgVideoHeight
        val ratio = min(xRatio, yRatio)
        editRect.set(
            0,
            0,
            (bgVideoWidth * ratio).toInt(),
            (bgVideoHeight * ratio).toInt(),
        )
        editRect.offsetTo(
            adjustView.width / 2 - editRect.width() / 2,
            adjustView.height / 2 - editRect.height() / 2,
        )
        adjustView.setEditRect(editRect)

        // Nothing here resets this flag to false, so later calls only recompute editRect.
        readyToAddEffect = true
        handleWaitingList()
    }

    private fun getEffectWrapper(layer: BaseLayer): EffectWrapper? {
        // Returns null for a layer that is not in effectMap. The callers then skip the event.
        return effectMap.entries.firstOrNull { it.value == layer }?.key
    }

    private fun handleWaitingList() {
        // Setting the flag before draining makes each replayed addEffect add its layer directly.
        // Otherwise it would queue itself again and the loop would never end.
        readyToAddEffect = true
        synchronized(waitingList) {
            while (waitingList.isNotEmpty()) {
                val info = waitingList.poll()
                addEffect(info.effectWrapper, info.type)
            }
        }
    }

    /**
     * [type] - 效果的类型 [TYPE_STICKER], [TYPE_TEXT], [TYPE_DOUBLE]
     */
    fun addEffect(effectWrapper: EffectWrapper, type: Int) {
        if (!readyToAddEffect) {
            synchronized(waitingList) {
                waitingList.offer(WaitingInfo(effectWrapper, type))
            }
            return
        }

        effectList.add(effectWrapper)
        // An unrecognised type falls back to a sticker layer.
        val layer = when (type) {
            TYPE_STICKER -> Layers.createStickerLayer(appContext, effectWrapper, editRect, bgVideoWidth, bgVideoHeight)
            TYPE_TEXT -> Layers.createTextLayer(appContext, effectWrapper, editRect, bgVideoWidth, bgVideoHeight)
            TYPE_DOUBLE -> Layers.createDoubleLayer(appContext, effectWrapper, editRect, bgVideoWidth, bgVideoHeight)
            else -> Layers.createStickerLayer(appContext, effectWrapper, editRect, bgVideoWidth, bgVideoHeight)
        }
        effectMap[effectWrapper] = layer

        // Requires the fragment view to exist. The layer is added and then selected, so the new
        // effect becomes the current one.
        val adjustView = view!!.findViewById<ProAdjustView>(R.id.adjustView)
        adjustView.addLayer(layer)
        adjustView.selectedLayer = layer
    }

    fun getSelectedEffect(): EffectWrapper? {
        val adjustView = view!!.findViewById<ProAdjustView>(R.id.adjustView)
        val layer = adjustView.selectedLayer

        return layer?.let {
            getEffectWrapper(layer)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws if there is no parent fragment or it does not implement Callback.
        callback = parentFragment as Callback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflates with the inflater from ServiceLocator, not the one passed in.
        val ctx = ServiceLocator.getInstance().getLayoutInflater(this)
        return ctx.inflate(R.layout.material_pro_fragment_adjust, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onLayerChanged(layer: BaseLayer) {
        getEffectWrapper(layer)?.let { effectWrapper ->
            if (layer is StickerLayer && effectWrapper.outerTransformInfo != null) {
                Layers.covertTransform(
                    effectWrapper.outerTransformInfo!!,
                    effectWrapper.innerTransformInfo!!,
                    layer as DoubleLayer,
                    editRect,
                    bgVideoWidth,
                    bgVideoHeight,
                )
            } else if (layer is DoubleLayer &&
                effectWrapper.outerTransformInfo != null &&
                effectWrapper.innerTransformInfo != null
            ) {
                // For a DoubleLayer whose effect has both transform infos, converts between the
                // layer and those infos using editRect and the video size.
                Layers.covertTransform(
                    effectWrapper.outerTransformInfo!!,
                    effectWrapper.innerTransformInfo!!,
                    layer,
                    editRect,
                    bgVideoWidth,
                    bgVideoHeight,
                )
            }
            // The parent is notified even when no transform conversion ran.
            callback?.onEffectChanged(effectWrapper)
        }
    }

    override fun onLayerClone(layer: BaseLayer) {
        getEffectWrapper(layer)?.let {
            callback?.onEffectClone(it)
        }
    }

    override fun onLayerDeleted(layer: BaseLayer) {
        getEffectWrapper(layer)?.let {
            callback?.onEffectDeleted(it)
        }
    }

    override fun onLayerEdit(layer: BaseLayer) {
        getEffectWrapper(layer)?.let {
            callback?.onEffectEdit(it)
        }
    }

    override fun onLayerReplaced(layer: BaseLayer) {
        getEffectWrapper(layer)?.let {
            callback?.onEffectReplaced(it)
        }
    }

    override fun onLayerSelected(layer: BaseLayer?) {
        // A null layer means the selection was cleared, and this is passed on as a null effect.
        if (layer == null) {
            callback?.onEffectSelected(null)
        } else {
            getEffectWrapper(layer)?.let {
                callback?.onEffectSelected(it)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adjustView = requireView().findViewById<ProAdjustView>(R.id.adjustView)
        adjustView.onLayerChangedListener = this

        // The listener removes itself on the first layout, so later resizes of adjustView do not
        // recompute editRect unless setVideoSize is called again.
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
                oldBottom: Int,
            ) {
                view.removeOnLayoutChangeListener(this)
                calcEditRect()
            }
        })
    }

    fun removeEffect(effectWrapper: EffectWrapper) {
        effectList.remove(effectWrapper)
        // An unknown effect leaves the view untouched. A known one loses its layer from both the
        // map and the view.
        val layer = effectMap.remove(effectWrapper)
        layer?.let {
            view!!.findViewById<ProAdjustView>(R.id.adjustView).removeLayer(it)
        }
    }

    /**
     * 设置当前选中的图层是否需要放置到顶层
     */
    fun setIsMoveSelectedLayerToTop(isMoveSelectedLayerToTop: Boolean) {
        view?.findViewById<ProAdjustView>(R.id.adjustView)
            ?.setIsMoveSelectedLayerToTop(isMoveSelectedLayerToTop)
    }

    fun setSelectedEffect(effectWrapper: EffectWrapper?) {
        // A null or unknown effect yields a null layer, which clears the selection.
        val layer = effectWrapper?.let {
            effectMap[effectWrapper]
        }
        view!!.findViewById<ProAdjustView>(R.id.adjustView).selectedLayer = layer
    }

    /**
     * May be called before or after the view is laid out, because calcEditRect waits for both.
     */
    fun setVideoSize(width: Int, height: Int) {
        bgVideoWidth = width
        bgVideoHeight = height
        calcEditRect()
    }

    /**
     * Implemented by the parent fragment. Each method receives the effect behind the layer that
     * fired the event.
     */
    interface Callback {

        fun onEffectChanged(effectWrapper: EffectWrapper)

        fun onEffectClone(effectWrapper: EffectWrapper)

        fun onEffectDeleted(effectWrapper: EffectWrapper)

        fun onEffectEdit(effectWrapper: EffectWrapper)

        fun onEffectReplaced(effectWrapper: EffectWrapper)

        fun onEffectSelected(effectWrapper: EffectWrapper?)
    }
}
