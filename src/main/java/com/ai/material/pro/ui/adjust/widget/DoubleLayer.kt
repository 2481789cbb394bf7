/*
 * Implements an editable layer made of an outer frame plus an inner point with its own scale and
 * rotation, all driven by touch. onTouchEvent snapshots state on ACTION_DOWN, ACTION_POINTER_DOWN
 * and ACTION_POINTER_UP. Each ACTION_MOVE recomputes position and scale from those snapshots,
 * while rotation is added in per-move increments. The touchOpBtn chosen on down sets the mode: 0
 * edits only the inner values, 16 scales and rotates the whole frame, and 8 drags it. Touches are
 * first mapped through the inverse outer rotation about (x, y), so they can be tested against the
 * axis-aligned getRect().
 */
package com.ai.material.pro.ui.adjust.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import app.log2.LogFacade
import kotlin.math.abs
import kotlin.math.absoluteValue

open class DoubleLayer(context: Context) : OpBtnLayer(context) {

    // 内层的缩放 1.0 表示100%
    var innerScale = 1f
    // 内层的旋转 角度
    var innerRotation = 0f
    /**
     * Inner point, in the same coordinates as x and y; it moves with the frame on an edge drag and
     * is re-derived from relativeX/relativeY while the frame scales.
     */
    var innerX = 0f
    var innerY = 0f

    /**
     * Outer frame scale and rotation in degrees, both about (x, y); getRect multiplies realWidth
     * and realHeight by scale.
     */
    var scale: Float = 1f
    var rotation: Float = 0f


    // 点击在范围内 但是不快速选择 弹出按钮 连续两次才弹出
    private var canClickOpBtn = false


    /**
     * When false, modes 8 and 16 are ignored, and the edge band no longer counts as a hit in
     * canHandleTouchEvent.
     */
    var isOuterMovable = true


    /**
     * Selecting the layer arms canClickOpBtn; deselecting leaves the flag as it was.
     */
    override var isSelected = false
        set(value) {
            if (value) {
                canClickOpBtn = true
            }
            field = value
        }

    /**
     * Centre of the frame in view coordinates; getRect centres the scaled box on it.
     */
    override var x: Float = 0f
    override var y: Float = 0f
    override var realWidth = 0f
    override var realHeight = 0f


    // Helpers
    private val layerRect = RectF()
    /**
     * Rebuilt before every use as a rotation by -rotation about (x, y), which undoes the outer
     * rotation of a touch point.
     */
    private val reverseMatrix = Matrix()
    /**
     * Carries the inner point around the frame centre during a mode 16 rotate.
     */
    private val innerMatrix = Matrix()
    /**
     * Gesture mode picked on ACTION_DOWN; ACTION_MOVE branches on it, and ACTION_UP fires a click
     * only if the finger lifts over the same button.
     */
    private var touchOpBtn = 0

    // Helper for canvas.save() and canvas.restore().
    private var tmpSaveCount = 0


    // For calculate.
    private var oldX = 0f
    private var oldY = 0f
    private var oldScale = 0f
    /**
     * Inner point as a fraction of the frame rect, taken on ACTION_DOWN; for example, innerX 150
     * in a rect spanning 100 to 300 gives 0.25.
     */
    private var relativeX = 0f
    private var relativeY = 0f

    private var oldInnerX = 0f
    private var oldInnerY = 0f
    private var oldInnerRotation = 0f

    private var oldInnerScale = 0f

    // Last point's x and y coordinates when touch event happened.
    private var startX = 0f
    private var startY = 0f

    // Last rotation's x and y coordinates when touch event happened.
    private var tmpRotationX = 0f
    private var tmpRotationY = 0f

    // Distance between center point of element to the last point when touch event happened.
    private var startDistance = 0f

    // Helpers for rotate and resize.
    private var lastSlope = 0f
    private var currentSlope = 0f


    /**
     * Returns a different fixed code when the outer frame cannot be moved.
     */
    override fun supportOp(): Int {
        return if (isOuterMovable) 57
        else 33
    }

    /**
     * Draws only the op buttons, and only while selected, under the outer rotation; restoring the
     * save count keeps that rotation out of later drawing on the canvas.
     */
    override fun onDraw(canvas: Canvas) {
        tmpSaveCount = canvas.save()
        canvas.rotate(rotation, x, y)
        if (isSelected) {
            super.drawOpBtn(canvas, getRect())
        }
        canvas.restoreToCount(tmpSaveCount)
    }

    /**
     * Maps button codes to listener callbacks: 32 is replace, 4 is clone and 1 is delete. Other
     * codes, such as 8 and 16, do nothing here.
     */
    override fun onOpBtnClick(opBtn: Int) {
        when (opBtn) {
            32 -> onLayerChangedListener?.onLayerReplaced(this)
            4 -> onLayerChangedListener?.onLayerClone(this)
            1 -> onLayerChangedListener?.onLayerDeleted(this)
        }
    }

    /**
     * Accepts the touch if its unrotated position lies inside the frame, on an op button, or (when
     * the frame is movable) on the edge band. Any other touch returns false and also disarms
     * canClickOpBtn.
     */
    override fun canHandleTouchEvent(event: MotionEvent): Boolean {
        reverseMatrix.reset()
        reverseMatrix.setRotate(-rotation, x, y)

        val tmpArray = floatArrayOf(event.x, event.y)
        // mapPoints reads a fresh source array and writes the result into tmpArray.
        reverseMatrix.mapPoints(tmpArray, floatArrayOf(event.x, event.y))

        // 在自己的矩形之中
        if (getRect().contains(tmpArray[0], tmpArray[1])) {
            return true
        } else {
            // 触摸了操作按钮
            if (getTouchOpBtn(tmpArray[0], tmpArray[1]) != 0) {
                return true
            }
            // 触摸了边缘
            return if (isOuterMovable && isTouchEdge(tmpArray[0], tmpArray[1], false)) true
            else {
                canClickOpBtn = false
                false
            }
        }
    }

    /**
     * Only shrinking is limited. A new scale is refused once either scaled side would be at most
     * three op-button sizes; for example, with a button size of 40 and realWidth 200, shrinking
     * stops at scale 0.6.
     */
    internal fun canScale(oldScale: Float, newScale: Float): Boolean {
        if (newScale < oldScale) {
            if (realWidth * newScale <= 3 * getOpBtnSize()
                || realHeight * newScale <= 3 * getOpBtnSize()
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Applies the same inverse rotation as canHandleTouchEvent, for callers that hold raw view
     * coordinates.
     */
    internal fun getTouchOpBtnWidthRotation(touchX: Float, touchY: Float): Int {
        reverseMatrix.reset()
        reverseMatrix.setRotate(-rotation, x, y)
        val tmpArray = floatArrayOf(touchX, touchY)
        reverseMatrix.mapPoints(tmpArray, floatArrayOf(touchX, touchY))
        return getTouchOpBtn(tmpArray[0], tmpArray[1])
    }

    /**
     * Tests a band one op-button wide that straddles the frame border. The rect grown by half a
     * button must contain the point, and the rect shrunk by half a button must not. Example: with
     * a rect from 100 to 300 and a button of 40, x must fall in 80..120 or 280..320. Pass true for
     * raw coordinates; false means the rotation is already undone.
     */
    fun isTouchEdge(touchX: Float, touchY: Float, mapPoint: Boolean): Boolean {
        var points: FloatArray? = null
        if (mapPoint) {
            reverseMatrix.reset()
            reverseMatrix.setRotate(-rotation, x, y)
            points = floatArrayOf(touchX, touchY)
            reverseMatrix.mapPoints(points)
        }
        val tmpTouchX = points?.get(0) ?: touchX
        val tmpTouchY = points?.get(1) ?: touchY
        val tmpInnerRect = RectF(getRect())
        val expandSize = getOpBtnSize()


        tmpInnerRect.inset(-expandSize / 2, -expandSize / 2)

        if (tmpInnerRect.contains(tmpTouchX, tmpTouchY)) {
            tmpInnerRect.inset(expandSize, expandSize)
            return !tmpInnerRect.contains(tmpTouchX, tmpTouchY)
        }

        return false
    }

    override fun onTouchEvent(event: MotionEvent) {
        var i: Int

        when (event.actionMasked) {
            // Snapshots every value that later moves are measured from, plus the inner point's
            // position relative to the frame.
            MotionEvent.ACTION_DOWN -> {
                oldX = x
                oldY = y
                oldScale = scale

                oldInnerX = innerX
                oldInnerY = innerY
                oldInnerScale = innerScale
                oldInnerRotation = innerRotation


                startX = event.x
                startY = event.y

                tmpRotationX = startX
                tmpRotationY = startY

                getRect().let { rect ->
                    if (rect.width().absoluteValue > 1e-5f) {
                        relativeX = (innerX - rect.left) / rect.width()
                    } else {
                        relativeX = 0.5f
                        LogFacade.debugDefault("DoubleLayer", "calc relativeX, but tmpRect.width() = 0")

                    }
                    if (rect.height().absoluteValue > 1e-5f) {
                        relativeY = (innerY - rect.top) / rect.height()
                    } else {
                        relativeY = 0.5f
                        LogFacade.debugDefault("DoubleLayer", "calc relativeY, but tmpRect.height() = 0")
                    }
                }


                // Distance from the frame centre to the finger; mode 16 divides the later distance
                // by it.
                startDistance = MotionUtils.calcDistance(x, y, event.x, event.y)



                // Op buttons can be hit only when armed; a disarmed down still edits the inner
                // content unless it lands on the edge.
                touchOpBtn = if (canClickOpBtn) {
                    getTouchOpBtnWidthRotation(event.x, event.y)
                } else {
                    0
                }

                // An edge hit with no button becomes mode 8, which drags the whole frame.
                if (touchOpBtn == 0 && isOuterMovable && isTouchEdge(event.x, event.y, true)) {
                    touchOpBtn = 8
                }

                // Arming happens after the check, so only the next down on this layer can hit a
                // button.
                canClickOpBtn = true
            }
            // Only a second finger during inner editing resets the baseline: the finger distance,
            // their midpoint and the slope of the line between them.
            MotionEvent.ACTION_POINTER_DOWN ->
                if (event.pointerCount == 2 && touchOpBtn == 0) {
                    startDistance = MotionUtils.calcDistance(event)
                    oldX = x
                    oldY = y

                    oldInnerX = innerX
                    oldInnerY = innerY

                    startX = (event.getX(0) + event.getX(1)) / 2
                    startY = (event.getY(0) + event.getY(1)) / 2

                    lastSlope = MotionUtils.calcK(event)

                }
            // When one of two fingers lifts, the remaining finger becomes the new anchor, so the
            // inner point does not jump.
            MotionEvent.ACTION_POINTER_UP -> {
                if (event.pointerCount <= 2) {
                    i = if (event.actionIndex == 1) 0 else 1
                    oldX = x
                    oldY = y
                    oldScale = scale

                    oldInnerX = innerX
                    oldInnerY = innerY
                    oldInnerScale = innerScale

                    startX = event.getX(i)
                    startY = event.getY(i)
                    startDistance = MotionUtils.calcDistance(x, y, event.getX(i), event.getY(i))
                }
            }

            MotionEvent.ACTION_MOVE -> {
                when (touchOpBtn) {
                    0 -> {
                        if (event.pointerCount <= 1) {
                            // 1个手指 实现平移功能
                            innerX = oldInnerX + (event.x - startX)
                            innerY = oldInnerY + (event.y - startY)
                        } else {
                            // 两根手指 实现缩放和旋转

                            innerX = oldInnerX + (event.getX(0) / 2 + event.getX(1) / 2 - startX)
                            innerY = oldInnerY + (event.getY(0) / 2 + event.getY(1) / 2 - startY)

                            if (startDistance != 0f) {  //防止除数为0
                                innerScale =
                                    MotionUtils.calcDistance(event) / startDistance * oldInnerScale
                            } else {
                                LogFacade.debugDefault(
                                    "DoubleLayer",
                                    "calc innerScale, but startDistance = 0"
                                )
                            }

                            currentSlope = MotionUtils.calcK(event)
                            // Adds the angle between successive finger-line slopes; the remainder
                            // keeps the value within (-360, 360).
                            innerRotation += MotionUtils.calcAngle(lastSlope, currentSlope)
                            innerRotation %= 360

                            lastSlope = currentSlope
                        }
                    }
                    // Mode 16 scales and rotates the whole frame from the distance and angle of
                    // the single finger relative to (x, y).
                    16 -> {
                        if (isOuterMovable) {
                            if (abs(startDistance) > 1e-5f) {
                                // newScale是经过layer移动过后新的layer距离的scale的比例
                                val newDistance =
                                    MotionUtils.calcDistance(x, y, event.x, event.y);
                                // Example: a finger that starts 100 px from the centre at scale 1
                                // and is now 120 px away gives 1.2, and inner scale grows by the
                                // same ratio.
                                val newScale = newDistance / startDistance * oldScale

                                if (canScale(oldScale, newScale)) {
                                    this.scale = newScale
                                    innerScale = newDistance / startDistance * oldInnerScale

                                    // Both branches place the inner point back at its saved
                                    // fraction of the current rect, so it keeps its place relative
                                    // to the frame.
                                    val tmpRect = getRect()
                                    innerX = relativeX * (tmpRect.width()) + tmpRect.left;
                                    innerY = relativeY * (tmpRect.height()) + tmpRect.top;
                                } else {
                                    val tmpRect = getRect()
                                    innerX = relativeX * (tmpRect.width()) + tmpRect.left;
                                    innerY = relativeY * (tmpRect.height()) + tmpRect.top;
                                }
                            } else {
                                LogFacade.debugDefault("DoubleLayer", "calc newScale, but startDistance = 0")
                            }

                            // rotation
                            val deltaRotation = MotionUtils.calcAngle(
                                x, y, tmpRotationX, tmpRotationY,
                                event.x, event.y
                            )
                            rotation += deltaRotation
                            innerRotation += deltaRotation
                            tmpRotationX = event.x
                            tmpRotationY = event.y

                            Log.i(
                                "Rotate",
                                "deltaRotation = " + deltaRotation + ", innerRotation=" + innerRotation
                            )

                            //计算inner相对有较大旋转后 位置的变化

                            innerMatrix.reset()
                            // Rotates the inner point about the frame centre by the inner rotation
                            // gained since the down.
                            innerMatrix.setRotate(innerRotation - oldInnerRotation, x, y)

                            val tmpXY = floatArrayOf(0f, 0f)
                            tmpXY[0] = innerX
                            tmpXY[1] = innerY

                            innerMatrix.mapPoints(tmpXY)


                            innerX = tmpXY[0]
                            innerY = tmpXY[1]


                        }
                    }
                    // Mode 8 moves the frame and the inner point by the same finger offset from
                    // the down position.
                    8 -> {
                        if (isOuterMovable) {
                            x = oldX + (event.x - startX)
                            y = oldY + (event.y - startY)

                            innerX = oldInnerX + (event.x - startX)
                            innerY = oldInnerY + (event.y - startY)
                        }
                    }
                }
            }
            // The finger must lift on the same button it pressed, checked with the rotation
            // undone.
            MotionEvent.ACTION_UP -> {
                if ((touchOpBtn != 0) && (touchOpBtn == getTouchOpBtnWidthRotation(
                        event.x,
                        event.y
                    ))
                ) {
                    dispatchOpBtnClickEvent(touchOpBtn)
                }
            }
        }

        // Every event notifies the listener except in mode 1, even when nothing changed.
        if (touchOpBtn != 1) {
            onLayerChangedListener?.onLayerChanged(this)
        }
    }

    /**
     * Reuses one RectF, so a caller that keeps the result must copy it, as isTouchEdge does.
     * Example: realWidth 200, scale 1.5 and x 400 give left 250 and right 550.
     */
    override fun getRect(): RectF {
        layerRect.set(0f, 0f, realWidth * scale, realHeight * scale)
        layerRect.offsetTo(
            x - (realWidth / 2f) * scale,
            y - (realHeight / 2f) * scale
        )
        return layerRect
    }

}
