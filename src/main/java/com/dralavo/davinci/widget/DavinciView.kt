/*
 * An image-editing view that keeps its layers, selection, undo/redo history and touch handling in
 * a lazily created LayerManager, and itself handles clipping, redraw and export. Touch events go
 * to the manager and then trigger a redraw; the manager reports back through the LayerCallback
 * methods, which this view passes on to an optional DavinciCallback. The shared state is clipRect:
 * updateClipRect fits the background bitmap, centred, into the view, and both onDraw and export
 * read it. It must therefore be recomputed whenever the view size or the background changes.
 */
package com.dralavo.davinci.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import callbacks.LayerCallback
import com.dralavo.davinci.editor.layers.BaseLayer2
import com.dralavo.davinci.editor.layers.BitmapLayer
import com.dralavo.davinci.editor.layers.DimmableLayer
import com.dralavo.davinci.editor.layers.ImageBgLayer
import com.dralavo.davinci.editor.layers.ImageMaskLayer
import com.dralavo.davinci.editor.layers.LayerManager
import com.dralavo.davinci.editor.layers.SegmentLayer
import com.dralavo.davinci.editor.layers.TextLayer
import com.dralavo.davinci.editor.module.bean.LockType
import com.dralavo.davinci.util.BitmapRecycleUtil
import com.dralavo.davinci.util.BitmapUtils
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * 图片编辑区
 *
 */
class DavinciView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FitSizeImageView(context, attrs, defStyle), LayerCallback {
    // 注册监听
    private var davinciCallback: DavinciCallback? = null

    //剪切矩形
    private val clipRect = Rect()

    /**
     * Built on first access and given this view, so setCanvasSize in onSizeChanged may be the call
     * that creates it.
     */
    private val layerManager: LayerManager by lazy { LayerManager(context, this) }

    /**
     * 获取可选选中的最顶层
     */
    val selectedLayer: BaseLayer2?
        get() = layerManager.getTopSelectableLayer()

    val imageMaskLayer: DimmableLayer?
        get() = layerManager.getMaskLayer()

    val imageBgLayer: BitmapLayer?
        get() = layerManager.getImageBgLayer()

    val allNormalLayer: ArrayList<BaseLayer2>
        get() = layerManager.getLayerList()


    val newLayerLocation: Point
        get() = layerManager.getOffset()

    init {
        scaleType = ImageView.ScaleType.MATRIX
        isClickable = true
    }

    fun addLayer(layer: BaseLayer2){
        layerManager.addLayer(layer)
        // Unlike addOrReplaceSegmentLayer, both addLayer overloads push an operation for the new
        // layer right after adding it.
        layerManager.pushOperation(layer, 0)
        invalidate()
    }

    /**
     * 添加图层到编辑框中心
     */
    fun addLayerToCenter(layer: BaseLayer2) {
        // The centre is taken from half the view's size, so it lies in the view's own
        // coordinates rather than the parent's.
        addLayer(layer, width / 2, height / 2)
    }

    /**
     * 添加图层到指定位置
     */
    fun addLayer(layer: BaseLayer2, posX: Int, posY: Int){
        layerManager.addLayerAt(layer, posX, posY)
        layerManager.pushOperation(layer, 0)
        invalidate()
    }

    /**
     * 给裁剪区重新tag,好做重处理
     */
    fun addOrReplaceSegmentLayer(layer: SegmentLayer, tag: String) {
        // No operation is pushed here, unlike the addLayer overloads.
        layerManager.addTagLayer(layer, tag)
        invalidate()
    }

    /**
     * 更新显示时的裁剪区域，与背景区域保持一致
     */
    fun updateClipRect() {
        // Without a background the clip covers the whole view, so no layer is hidden.
        val bgLayer = imageBgLayer
        if (bgLayer == null) {
            clipRect.set(0, 0, width, height)
            return
        }

        //在目前canvas中,背景图的缩放
        val layerWidth = bgLayer.bitmapWidth
        val layerHeight = bgLayer.bitmapHeight

        val scaleX = layerWidth.toFloat() / width
        val scaleY = layerHeight.toFloat() / height
        // The larger ratio keeps the whole bitmap inside the view. Example: bitmap 2000x1000 in a
        // 1000x1000 view gives scaleX 2 and scaleY 1, so scale 2, a scaled size of 1000x500, dx 0,
        // dy 250 and a clip of (0,250)-(1000,750). While width or height is still 0, the float
        // division yields infinity and the clip ends up empty.
        val scale = Math.max(scaleX, scaleY)

        //缩放后的背景图大小
        val scaledWidth = layerWidth.toFloat() / scale
        val scaledHeight = layerHeight.toFloat() / scale

        //背景图矩形
        clipRect.set(0, 0, scaledWidth.toInt(), scaledHeight.toInt())

        //缩放的差值
        val dx = (width - scaledWidth) / 2
        val dy = (height - scaledHeight) / 2

        // offsetTo moves the rect without resizing it; the offsets are truncated to whole pixels.
        clipRect.offsetTo(dx.toInt(), dy.toInt())
    }

    /**
     * 绘制图层状态
     *
     * @param canvas canvas
     */
    fun drawLayers(canvas: Canvas) {
        layerManager.drawLayers(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The clip is recomputed before the manager learns the new canvas size; both depend only
        // on w and h.
        super.onSizeChanged(w, h, oldw, oldh)
        //当View宽高发生改变的时候 更新裁剪区域
        updateClipRect()
        //更新LayerManager画布大小
        layerManager.setCanvasSize(w, h)
    }

    private var tmpCount = 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ImageView content drawn by super.onDraw is not clipped. The save/restore pair keeps
        // the clip from outliving the layer drawing.
        tmpCount = canvas.save()
        //绘制图层之前先裁剪区域
        canvas.clipRect(clipRect)
        //绘制所有图层
        drawLayers(canvas)
        canvas.restoreToCount(tmpCount)
    }

    /**
     * 操控选中的Layer
     *
     * @param event 触摸事件
     */
    fun handleTouchEvent(event: MotionEvent) {
        // The event's own x and y are passed, so the manager works in this view's coordinates.
        layerManager.onTouchEvent(event, event.x, event.y)
    }

    /**
     * 处理选中图片后屏幕的触摸事件
     *
     * @param event 触摸事件
     * @return true/false
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        //处理触摸事件
        handleTouchEvent(event)
        invalidate()
        // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view. The invalidate above redraws after each event, whether or not
        // anything changed.
        return true
    }

    /**
     * 当操作列表改动时重新计算undo/redo数据
     *
     * @param layer    changed layer
     * @param validate validate status
     */
    override fun onLayerRedoChanged(layer: BaseLayer2, validate: Boolean) {
        // Undo or redo of a background or mask layer can change the bitmap size, and the clip
        // follows that size.
        if (layer is BitmapLayer || layer is DimmableLayer) {
            updateClipRect()
        }
        davinciCallback?.onRedoChanged(validate)
    }

    /**
     * Layer选中状态改变
     *
     * @param layer selected layer
     */
    override fun onLayerSelected(layer: BaseLayer2?, previousLayer: BaseLayer2?) {
        davinciCallback?.onLayerSelected(layer, previousLayer)
    }

    /**
     * 编辑文本
     *
     * @param layer 文本Layer
     */
    override fun onEditText(layer: TextLayer) {
        davinciCallback?.onTextEditRequested(layer)
    }

    override fun onLayerDeleted(layer: BaseLayer2) {
        davinciCallback?.onLayerDeleted(layer)
    }

    /**
     * 操作列表新增改动,重新计算undo数据
     *
     * @param valid validate status
     */
    override fun onLayerUndoChanged(valid: Boolean) {
        davinciCallback?.onLayerUndoChanged(valid)
    }

    /**
     * 底层重绘View
     */
    override fun redraw() {
        invalidate()
    }

    /**
     * 设置底图
     * @param pushToLayerManager 新建的图层是否主动推进LayerManager
     * @param bgLayer 图片
     */
    fun setImageBgLayer(bgLayer: ImageBgLayer?, pushToLayerManager: Boolean) {
        layerManager.applyBgLayer(bgLayer, pushToLayerManager)
        // The clip is recomputed after the manager has the new background, because updateClipRect
        // reads it through imageBgLayer.
        updateClipRect()
        invalidate()
    }

    fun setImageBgLayer(bgLayer: ImageBgLayer?) {
        setImageBgLayer(bgLayer, false)
    }

    /**
     * 去除背景和蒙版图层之前先推进LayerManager操作数据
     */
    fun onRemoveImageBgAndMaskLayer() {
        // The current background and mask are pushed before both are cleared. The two setters
        // below pass pushToLayerManager as false.
        layerManager.pushBgAndMaskToUndo()
        setImageBgLayer(null)
        setImageMaskLayer(null)
    }

    fun setImageMaskLayer(maskLayer: ImageMaskLayer?) {
        setImageMaskLayer(maskLayer, false)
    }

    /**
     * 设置裁剪区域
     * @param maskLayer
     * @param pushToLayerManager 新建的图层是否主动推进LayerManager
     */
    fun setImageMaskLayer(maskLayer: ImageMaskLayer?, pushToLayerManager: Boolean) {
        layerManager.applyMaskLayer(maskLayer, pushToLayerManager)
        invalidate()
    }

    /**
     * 选中指定Layer
     *
     * @param layer
     */
    fun setSelectedLayer(layer: BaseLayer2?) {
        layerManager.selectLayer(layer)
        invalidate()
    }

    /**
     * 是否存在Segment层
     *
     * @param tag 标记
     * @return true/false
     */
    fun isSegmentLayerExist(tag: String?): Boolean {
        return layerManager.hasTagLayer(tag)
    }

    fun hasImgBgLayer(): Boolean {
        return layerManager.hasImageBgLayer()
    }

    fun hasSegmentLayer(): Boolean {
        return layerManager.hasStickerLayer()
    }

    fun isTextLayerSelected(): Boolean {

        return layerManager.getTopSelectableLayer() is TextLayer
    }

    fun hasTextLayer(): Boolean {
        return layerManager.hasTextLayer()
    }

    fun textLayerCount(): Int {
        return layerManager.countTextLayers()
    }

    /**
     * 恢复到重做之前的Layer状态
     */
    fun redoLayer() {
        layerManager.redo()
    }

    /**
     * 恢复到上一次的Layer状态
     */
    fun undoLayer() {
        layerManager.undo()
    }
    /**
     * 移除所有需激励广告解锁的图层
     */
    fun removeAllRewardNormalLayer() {
        val allLayer = allNormalLayer
        // toTypedArray copies the list, so deleteLayer can change the layer list while this loop
        // walks the copy.
        allLayer.toTypedArray().forEach{
            // Bundle.getInt returns 0 when the key is missing, so a layer without this entry is
            // compared as 0.
            if ((it.bundle.getInt(LockType.AD_LOCK.name)== LockType.AD_LOCK.biRequired)){
                layerManager.deleteLayer(it)
            }
        }
    }

    interface DavinciCallback {
        fun onTextEditRequested(textLayer: TextLayer)
        fun onLayerSelected(layer: BaseLayer2?, dstLayer: BaseLayer2?)
        fun onRedoChanged(canRedo: Boolean)
        fun onLayerUndoChanged(canUndo: Boolean)
        fun onLayerDeleted(layer: BaseLayer2)
    }

    /**
     * 导出指定的路径
     * @param path 路径地址
     * @param shareWatermark 是否带上水印
     * @param watermarkUri 水印图片地址
     * @throws FileNotFoundException 图片文件不存在测抛出的异常
     */
    @Throws(FileNotFoundException::class)
    fun export(path: String, shareWatermark: Boolean, watermarkUri: Uri?) {
        // This bitmap is view-sized, and the layers are always drawn into it first.
        val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)
        var outputBitmap: Bitmap = bm
        val layer = imageBgLayer
        if (layer == null) {
            // Transparent background is switched off only for this draw and is then set back to
            // true, whatever it was before.
            layerManager.setBgTransparentEnabled(false)
            drawLayers(canvas)
            layerManager.setBgTransparentEnabled(true)
        } else {
            //导出图片
            val bgLayerWith = layer.bitmapWidth
            val bgLayerHeight = layer.bitmapHeight
            val dstRect = Rect(0, 0, bgLayerWith, bgLayerHeight)
            // Refreshes clipRect so the region cut from bm matches the current background.
            // Example: a 1000x1000 view with a 2000x1000 background copies (0,250)-(1000,750) and
            // stretches it by 2 into a 2000x1000 output.
            updateClipRect()
            outputBitmap = Bitmap.createBitmap(bgLayerWith, bgLayerHeight, Bitmap.Config.ARGB_8888)
            val outputCanvas = Canvas(outputBitmap)
            drawLayers(canvas)
            //这里我们需要对图片裁剪一中间部分
            outputCanvas.drawBitmap(bm, clipRect, dstRect, null)
        }
        if (shareWatermark && null != watermarkUri) {
            val outputCanvas = Canvas(outputBitmap)
            // The watermark is drawn at its decoded size in the bottom-right corner without
            // scaling. If it is larger than the output, the offset goes negative and part of it is
            // cut off.
            val bitmap = BitmapUtils.decodeSampledBitmap(context, watermarkUri, 1000, 1000)
            if (bitmap != null) {
                val rect = Rect(0, 0, bitmap.width, bitmap.height)
                val dstRect = Rect(rect)
                dstRect.offsetTo(outputBitmap.getWidth() - bitmap.width,
                        outputBitmap.getHeight() - bitmap.height)
                outputCanvas.drawBitmap(bitmap, rect, dstRect, null)
            }
        }
        // use closes the stream even if compress throws. The quality value 100 has no effect for
        // PNG. If this step throws, the recycle calls below are not reached.
        FileOutputStream(path).use({ fos ->
            outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        })
        // With no background, outputBitmap is bm itself, so it is recycled only once, below.
        if (outputBitmap != bm) {
            BitmapRecycleUtil.recycle(bm)
        }
        BitmapRecycleUtil.recycle(outputBitmap)
        System.gc()
    }

    fun setDavinciCallback(davinciCallback: DavinciCallback?) {
        this.davinciCallback = davinciCallback
    }
    /**
     * 保存图层状态
     *
     * @param outState outstate
     */
    fun onSaveInstanceStateSerializable(outState: Bundle) {
        // The call goes straight to layerManager.saveState with the outgoing Bundle.
        layerManager.saveState(outState)
    }

    /**
     * 恢复图层状态
     *
     * @param savedInstanceState 保存的状态
     */
    fun onRestoreInstanceStateSerializable(savedInstanceState: Bundle) {
        // The call goes straight to layerManager.restoreState with the saved Bundle.
        layerManager.restoreState(savedInstanceState)
    }

    /**
     * These text setters act only when the top selectable layer is a TextLayer; otherwise nothing
     * changes and there is no redraw.
     */
    fun updateCurrTextForegroundColor(color: Int) {
        val textLayer = layerManager.getTopSelectableLayer()
        if (textLayer is TextLayer) {
            textLayer.setForegroundColor(color)
            invalidate()
        }
    }

    fun updateCurrTextBackgroundColor(color: Int) {
        val textLayer = layerManager.getTopSelectableLayer()
        if (textLayer is TextLayer) {
            textLayer.setBackgroundColor(color)
            invalidate()
        }
    }

    fun updateCurrTextContent(content: String) {
        val textLayer = layerManager.getTopSelectableLayer()
        if (textLayer is TextLayer) {
            textLayer.setContent(content)
            invalidate()
        }
    }

}
