/*
 * Keeps a mask bitmap at the photo's pixel size and draws it over the photo through the same
 * matrix, so each touch is mapped back to photo pixels before it paints. Three matrices build the
 * view: a fit that centres the whole photo, the user's pinch and pan applied after it, and their
 * product, which is used for drawing and, inverted, for strokes. A touch-down snapshots the mask,
 * the first drawn segment pushes that snapshot onto the undo stack, and undo or redo swap whole
 * bitmaps between the two stacks. Every change to either stack is reported to the callback.
 */
package com.dralavo.davinci.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import com.dralavo.davinci.editor.segment.UndoRedoStateView
import kotlin.math.hypot

/**
 * The segment page's photo with its mask over it (the kept pixels tinted). One finger paints the mask
 * with the brush, or erases it in mask mode; two fingers zoom and move the photo. While painting, a
 * loupe in the top-left corner magnifies the brush's spot. Each stroke can be undone and redone.
 */
class GestureImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FitSizeImageView(context, attrs, defStyle) {

    /**
     * Mutable ARGB_8888 bitmap at the photo's size, so a Canvas can draw strokes on it; the first
     * touch creates it empty when it is null.
     */
    private var mask: Bitmap? = null
    /**
     * Masks as they were before each stroke, newest last; each entry is a whole copy of the mask.
     */
    private val undoStack = ArrayList<Bitmap>()
    /**
     * Masks taken off by undo, newest last; a new stroke empties this stack.
     */
    private val redoStack = ArrayList<Bitmap>()
    private var callback: UndoRedoStateView? = null
    /**
     * Set by every stroke, undo and redo; cleared only by reset or setHasChanged.
     */
    private var changed = false
    private var eraser = false
    private var zoomShape = 0
    private val density = resources.displayMetrics.density

    /**
     * Maps photo pixels to the view with the whole photo centred; rebuilt in updateMatrix.
     */
    private val fitMatrix = Matrix()
    /**
     * Zoom and pan from two-finger gestures, in view coordinates, applied after the fit.
     */
    private val userMatrix = Matrix()
    /**
     * fitMatrix followed by userMatrix; the photo, the mask and the loupe all draw through it, so
     * they stay aligned.
     */
    private val drawMatrix = Matrix()
    private val inverse = Matrix()

    private val maskPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
        // SRC_IN keeps the mask's alpha and replaces its colour with the tint, so opaque mask
        // pixels show tinted and transparent ones show nothing.
        colorFilter = PorterDuffColorFilter(0x99FF5A5F.toInt(), PorterDuff.Mode.SRC_IN)
    }
    private val brush = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = Color.WHITE
        // Held in view pixels; stroke converts it to photo pixels, so the line looks this wide on
        // screen at any zoom.
        strokeWidth = 20 * density
    }
    private val loupeBorder = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * density
    }

    /**
     * True from a touch-down until a second finger lands or the gesture ends; it gates both
     * painting and the loupe.
     */
    private var painting = false
    /**
     * Mask copy taken at touch-down; it stays pending until a segment is drawn, so a gesture that
     * becomes a pinch before any segment adds no undo step.
     */
    private var pendingUndo: Bitmap? = null
    /**
     * Last finger point in view coordinates: the start of the next segment and the centre of the
     * loupe.
     */
    private var touchX = 0f
    private var touchY = 0f
    private val point = FloatArray(2)
    /**
     * Finger distance and midpoint at the previous two-finger event; each move scales and pans by
     * the change from these values.
     */
    private var lastPinch = 0f
    private var lastMidX = 0f
    private var lastMidY = 0f

    init {
        // MATRIX makes ImageView draw through imageMatrix, which updateMatrix sets to drawMatrix.
        scaleType = ScaleType.MATRIX
    }

    /** The loupe's shape: 0 a circle, anything else a square. */
    fun setZoomViewShape(shape: Int) {
        zoomShape = shape
    }

    fun setICallback(callback: UndoRedoStateView?) {
        this.callback = callback
    }

    /** Mask mode: one finger erases the mask instead of painting it. */
    fun setMaskMode(eraser: Boolean) {
        this.eraser = eraser
    }

    /** The brush's width, in dp. */
    fun setMaskPaintWidth(width: Int) {
        // Clamped to at least 1 dp, then stored in view pixels; for example, 20 at density 2.5
        // gives 50.
        brush.strokeWidth = width.coerceAtLeast(1) * density
    }

    fun hasChanged(): Boolean = changed

    fun setHasChanged(changed: Boolean) {
        this.changed = changed
    }

    /** The mask at the photo's size (the kept pixels opaque), or null when there is none. */
    fun getMaskBitmap(): Bitmap? = mask

    /** Starts the mask from maskBitmap, stretched to the photo. */
    fun initMask(maskBitmap: Bitmap?) {
        // Without a BitmapDrawable there is no size to scale to, so the old mask and history stay.
        val photo = currentPhoto() ?: return
        // A null maskBitmap leaves no mask. Otherwise it is stretched to the photo's width and
        // height whatever its aspect ratio, then copied to a mutable ARGB_8888 bitmap.
        mask = maskBitmap?.let { Bitmap.createScaledBitmap(it, photo.width, photo.height, true).copy(Bitmap.Config.ARGB_8888, true) }
        // Old snapshots no longer match the new mask, so both stacks are emptied.
        clearHistory()
        invalidate()
    }

    fun clearMaskBitmap() {
        mask = null
        clearHistory()
        invalidate()
    }

    /** Back to the whole photo in view, with no strokes to undo. */
    fun reset() {
        // The mask is kept; only zoom, pan and history are cleared.
        userMatrix.reset()
        clearHistory()
        changed = false
        updateMatrix()
    }

    fun undo() = step(undoStack, redoStack)

    fun redo() = step(redoStack, undoStack)

    private fun step(from: ArrayList<Bitmap>, to: ArrayList<Bitmap>) {
        val current = mask ?: return
        // Needs both a current mask and a stack entry, otherwise nothing happens. For example,
        // after strokes A then B, undo holds [empty, after A] and the mask is after B; undo moves
        // after B to redo and shows after A.
        val previous = from.removeLastOrNull() ?: return
        to.add(current)
        mask = previous
        changed = true
        notifyHistory()
        invalidate()
    }

    private fun clearHistory() {
        undoStack.clear()
        redoStack.clear()
        notifyHistory()
    }

    private fun notifyHistory() {
        callback?.setUndoRedoState(undoStack.isNotEmpty(), redoStack.isNotEmpty())
    }

    /** Keeps the mask (with the strokes on it) in state, for [onRestoreInstanceStateSerializable]. */
    fun onSaveInstanceStateSerializable(state: Bundle) {
        // Only the current mask is stored; the undo and redo stacks are not.
        state.putParcelable(KEY_MASK, mask)
    }

    fun onRestoreInstanceStateSerializable(state: Bundle) {
        // initMask rescales the mask to the photo shown at restore time and empties the history;
        // if no photo is set yet, nothing is restored.
        state.getParcelable<Bitmap>(KEY_MASK)?.let { initMask(it) }
    }

    /**
     * Only a BitmapDrawable counts; with any other drawable, touches are ignored and no fit is
     * computed.
     */
    private fun currentPhoto(): Bitmap? = (drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // A new photo changes the fit, so the matrices are rebuilt.
        updateMatrix()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new view size changes the fit.
        updateMatrix()
    }

    private fun updateMatrix() {
        val photo = currentPhoto()
        fitMatrix.reset()
        // Until both a photo and a laid-out size exist, the fit stays identity.
        if (photo != null && width > 0 && height > 0) {
            // CENTER scales uniformly to fit inside the view and then centres: a 2000×1000 photo
            // in a 1000×1000 view scales by 0.5 to 1000×500 and shifts down 250.
            fitMatrix.setRectToRect(RectF(0f, 0f, photo.width.toFloat(), photo.height.toFloat()),
                RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        }
        drawMatrix.set(fitMatrix)
        // postConcat applies the user's zoom after the fit, in view coordinates.
        drawMatrix.postConcat(userMatrix)
        imageMatrix = drawMatrix
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn through the photo's matrix, so each mask pixel lands on the photo pixel it covers.
        mask?.let { canvas.drawBitmap(it, drawMatrix, maskPaint) }
        if (painting) drawLoupe(canvas)
    }

    private fun drawLoupe(canvas: Canvas) {
        // A square a quarter of the view's width, at the view's top-left.
        val size = width / 4f
        val saved = canvas.save()
        val clip = Path()
        if (zoomShape == 0) clip.addCircle(size / 2, size / 2, size / 2, Path.Direction.CW)
        else clip.addRect(0f, 0f, size, size, Path.Direction.CW)
        canvas.clipPath(clip)
        canvas.drawColor(Color.BLACK)
        // The scale applies first, so a point p lands at 2p + size/2 − 2·touch; the touch point
        // therefore sits at the loupe's centre, doubled.
        canvas.translate(size / 2 - touchX * 2, size / 2 - touchY * 2)
        canvas.scale(2f, 2f)
        // The photo and mask are drawn again through drawMatrix under the loupe transform, so the
        // same pixels appear magnified.
        drawable?.let { canvas.save(); canvas.concat(drawMatrix); it.draw(canvas); canvas.restore() }
        mask?.let { canvas.drawBitmap(it, drawMatrix, maskPaint) }
        // Drops the clip and transforms, so the border is drawn at normal scale along the clip
        // shape.
        canvas.restoreToCount(saved)
        canvas.drawPath(clip, loupeBorder)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false without a photo leaves the gesture to other handlers.
        val photo = currentPhoto() ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The first touch creates a transparent mask at the photo's size.
                if (mask == null) mask = Bitmap.createBitmap(photo.width, photo.height, Bitmap.Config.ARGB_8888)
                // Snapshot for undo, taken before any segment of this gesture is drawn.
                pendingUndo = mask!!.copy(Bitmap.Config.ARGB_8888, true)
                painting = true
                touchX = event.x
                touchY = event.y
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger ends painting, so the rest of the gesture only zooms and pans.
                painting = false
                lastPinch = pinch(event)
                lastMidX = (event.getX(0) + event.getX(1)) / 2
                lastMidY = (event.getY(0) + event.getY(1)) / 2
            }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount >= 2) {
                val distance = pinch(event)
                val midX = (event.getX(0) + event.getX(1)) / 2
                val midY = (event.getY(0) + event.getY(1)) / 2
                // Scales about the current midpoint by the distance ratio; for example, 200 to 220
                // px gives 1.1. The guard skips scaling when the previous distance was zero.
                if (lastPinch > 0) userMatrix.postScale(distance / lastPinch, distance / lastPinch, midX, midY)
                // Pans by how far the midpoint moved.
                userMatrix.postTranslate(midX - lastMidX, midY - lastMidY)
                lastPinch = distance
                lastMidX = midX
                lastMidY = midY
                updateMatrix()
            } else if (painting) {
                // With one finger, draws a segment from the last point to this one.
                stroke(touchX, touchY, event.x, event.y)
                touchX = event.x
                touchY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The up point closes the stroke; a tap without moves still calls stroke and so
                // still adds an undo step.
                if (painting) stroke(touchX, touchY, event.x, event.y)
                painting = false
            }
        }
        // Redraws on every event, so the loupe follows the finger and disappears once painting
        // stops.
        invalidate()
        return true
    }

    /**
     * Uses only pointers 0 and 1.
     */
    private fun pinch(event: MotionEvent) = hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))

    /** Paints (or erases) the line between two view points onto the mask, in the photo's pixels. */
    private fun stroke(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val target = mask ?: return
        // The first segment of a gesture pushes its snapshot and empties redo; later segments find
        // pendingUndo null.
        pendingUndo?.let { undoStack.add(it); redoStack.clear(); pendingUndo = null; notifyHistory() }
        drawMatrix.invert(inverse)
        // View-to-photo scale: a photo 2000 px wide fitted into 1000 px with no zoom gives 2, so a
        // 40 px brush draws 80 px wide.
        val scale = inverse.mapRadius(1f)
        point[0] = fromX; point[1] = fromY
        // Both ends of the segment are mapped from view to photo pixels.
        inverse.mapPoints(point)
        val x0 = point[0]; val y0 = point[1]
        point[0] = toX; point[1] = toY
        inverse.mapPoints(point)
        val paint = Paint(brush).apply {
            strokeWidth = brush.strokeWidth * scale
            // CLEAR makes the covered mask pixels transparent; null draws the opaque white brush
            // colour.
            xfermode = if (eraser) PorterDuffXfermode(PorterDuff.Mode.CLEAR) else null
        }
        Canvas(target).drawLine(x0, y0, point[0], point[1], paint)
        changed = true
    }

    companion object {
        private const val KEY_MASK = "gesture_image_view_mask"
    }
}
