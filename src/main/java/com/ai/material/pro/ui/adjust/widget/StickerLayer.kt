/*
 * Turns touch gestures into position, scale and rotation changes for a layer, and turns button
 * presses into clone or delete requests. ACTION_DOWN snapshots the layer's x, y, scale and inner
 * point, and stores in touchOpBtn which button or edge was hit. ACTION_MOVE computes position and
 * scale from those snapshots, not from the previous move, while rotation is added step by step on
 * each event. Pointer down and up events take new snapshots so that adding or lifting a second
 * finger does not make the layer jump. Every move reports through
 * onLayerChangedListener.onLayerChanged.
 */
package com.ai.material.pro.ui.adjust.widget

import android.content.Context
import android.graphics.Matrix
import android.view.MotionEvent

import kotlin.math.abs

import app.log2.LogFacade

/**
 * <p> 可以交互，copy,delete,选择边框
 */
open class StickerLayer(context: Context) : DoubleLayer(context) {

    /**
     * 初始位置
     */
    private var tmpRotationX = 0f
    private var tmpRotationY = 0f
    /**
     * Slope of the line between the two fingers at the last processed event. Each two-finger move
     * adds the angle from lastSlope to the new slope to both rotations, then stores the new slope
     * here.
     */
    private var lastSlope = 0f
    private var currentSlope = 0f

    /**
     * innerX's place inside getRect() as a fraction of the rect width, taken at ACTION_DOWN. For
     * example, left 100, width 200 and innerX 150 give 0.25. After the rect grows to left 50,
     * width 300, innerX is put back at 0.25 × 300 + 50 = 125. A zero-width rect gives 0.5.
     */
    private var relativeX = 0f
    private var relativeY = 0f

    private var startX = 0f
    private var startY = 0f
    private var oldX = 0f
    private var oldY = 0f
    private val innerMatrix = Matrix()


    private var oldInnerX = 0f
    private var oldInnerY = 0f

    /**
     * Base length for scaling. It is the distance from the layer's x, y to the finger for the
     * value-16 branch, or the spread between two fingers after ACTION_POINTER_DOWN. Scaling is
     * skipped while it is near zero, so nothing is divided by it.
     */
    private var startDistance: Float = 0f

    private var oldScale = 0f
    private var oldInnerScale = 0f
    private var oldInnerRotation = 0f

    /**
     * Set at ACTION_DOWN and chooses the ACTION_MOVE branch: 16 scales and rotates, 1 ignores
     * moves, and any other value, including 0 and 8, drags. ACTION_UP compares it with the value
     * found under the lifting finger.
     */
    private var touchOpBtn: Int = 0
    /**
     * Starts false and is set true at the end of every ACTION_DOWN, so the first down on this
     * layer never checks for buttons.
     */
    private var canClickOpBtn = false

    /**
     * 4 asks the listener to clone this layer and 1 asks it to delete it. Other values are ignored
     * here; TextLayer adds 64.
     */
    override fun onOpBtnClick(opBtn: Int) {
        when (opBtn) {
            4 -> onLayerChangedListener?.onLayerClone(this)
            1 -> onLayerChangedListener?.onLayerDeleted(this)
        }
    }

    override fun onTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            //down
            MotionEvent.ACTION_DOWN -> {
                oldX = x ?: 0F
                oldY = y ?: 0F
                oldScale = scale
                oldInnerX = innerX ?: 0F
                oldInnerY = innerY ?: 0F
                oldInnerScale = innerScale
                oldInnerRotation = innerRotation

                startX = event.x
                startY = event.y

                tmpRotationX = startX
                tmpRotationY = startY

                getRect().run {
                    if (abs(this.width()) > 0.00001F) {
                        relativeX = (innerX - left) / this.width()
                    } else {
                        relativeX = 0.5F
                        LogFacade.debugDefault("StickerLayer", "calc relativeX, but tmpRect.width() = 0")
                    }
                    if (abs(this.height()) > 0.00001F) {
                        relativeY = (innerY - top) / this.height()
                    } else {
                        relativeY = 0.5F
                        LogFacade.debugDefault("StickerLayer", "calc relativeY, but tmpRect.height() = 0")
                    }
                }
                startDistance = MotionUtils.calcDistance(x ?: 0F, y ?: 0F, event.x, event.y)

                //判断是否是按钮
                touchOpBtn = if (canClickOpBtn) {
                    getTouchOpBtnWidthRotation(event.x, event.y)
                } else {
                    0
                }

                //判断是否在edge范围
                if (touchOpBtn == 0) {
                    // The edge value 8 is recorded only when no button was hit, so buttons take
                    // priority.
                    if (isTouchEdge(event.x, event.y, true)) {
                        touchOpBtn = 8
                    }
                }

                canClickOpBtn = true
            }
            // 手指放下屏幕
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Only the arrival of the second finger takes new snapshots, and not while branch
                // 16 is active.
                if (event.pointerCount == 2 && touchOpBtn != 16) {
                    startDistance = MotionUtils.calcDistance(event)

                    oldX = x ?: 0F
                    oldY = y ?: 0F

                    oldInnerX = innerX ?: 0F
                    oldInnerY = innerY ?: 0F

                    startX = (event.getX(0) + event.getX(1)) / 2
                    startY = (event.getY(0) + event.getY(1)) / 2
                    lastSlope = MotionUtils.calcK(event)

                }
            }
            // 手指离开屏幕
            MotionEvent.ACTION_POINTER_UP -> {
                // When one of two fingers lifts, the remaining finger becomes the new drag origin.
                // remainingPointerIndex picks the index that is not lifting, so the sticker does not jump.
                if (event.pointerCount <= 2) {
                    val remainingPointerIndex = if (event.actionIndex == 1) 0 else 1

                    oldX = x ?: 0F
                    oldY = y ?: 0F
                    oldScale = scale
                    oldInnerX = innerX ?: 0F
                    oldInnerY = innerY ?: 0F
                    oldInnerScale = innerScale

                    startX = event.getX(remainingPointerIndex)
                    startY = event.getY(remainingPointerIndex)
                    startDistance = MotionUtils.calcDistance(x ?: 0F, y ?: 0F, event.getX(remainingPointerIndex), event.getY(remainingPointerIndex))
                }

            }
            // 事件处理
            MotionEvent.ACTION_MOVE -> {
                when (touchOpBtn) {
                    16 -> {
                        if (abs(startDistance) > 0.00001F) {
                            // Scale follows the ratio of the current center-to-finger distance to
                            // the one at ACTION_DOWN. For example, startDistance 100, now 150 and
                            // oldScale 2 give 3. If canScale rejects the value, the inner point is
                            // still placed again from relativeX and relativeY.
                            val newScale = MotionUtils.calcDistance(x ?: 0F, y ?: 0F, event.x, event.y) / startDistance * oldScale
                            if (canScale(oldScale, newScale)) {
                                scale = newScale
                                innerScale = MotionUtils.calcDistance(x ?: 0F, y ?: 0F, event.x, event.y) / startDistance * oldInnerScale
                                getRect().run {
                                    innerX = relativeX * this.width() + this.left
                                    innerY = relativeY * this.height() + this.top
                                }
                            } else {
                                // 无需缩放, 只需要修正innerX和innerY
                                getRect().run {
                                    innerX = relativeX * this.width() + this.left
                                    innerY = relativeY * this.height() + this.top
                                }

                            }

                        } else {
                            LogFacade.debugDefault("StickerLayer", "calc newScale, but startDistance = 0")
                        }

                        // Angle swept about the layer's x, y from the previous finger point to
                        // this one. The previous point is then moved forward, so rotation builds
                        // up in small steps.
                        val degreeAll = MotionUtils.calcAngle(x ?: 0F, y ?: 0F, tmpRotationX, tmpRotationY, event.x, event.y)
                        rotation = (rotation + degreeAll) % 360
                        innerRotation += degreeAll
                        innerRotation = innerRotation % 360
                        tmpRotationX = event.x
                        tmpRotationY = event.y


                        innerMatrix.reset()
                        // Turns the inner point about the layer's x, y by the whole inner rotation
                        // since ACTION_DOWN, not just by this move's step.
                        innerMatrix.setRotate(innerRotation - oldInnerRotation, x ?: 0F, y ?: 0F)
                        floatArrayOf(innerX ?: 0F, innerY ?: 0F).also { innerMatrix.mapPoints(it) }.run {
                            innerX = this[0]
                            innerY = this[1]
                        }


                        // 通知layout更新
                        onLayerChangedListener?.also {
                            it.onLayerChanged(this)
                        }
                    }
                    1 -> {
                        // 什么也不做
                    }
                    else -> {
                        if (event.pointerCount <= 1) {
                            // Adds the finger's offset from the gesture origin to the snapshots.
                            // For example, oldX 300, startX 100 and event.x 130 give x 330. The
                            // inner point moves by the same offset.
                            x = oldX + (event.x - startX)
                            y = oldY + (event.y - startY)

                            innerX = oldInnerX + (event.x - startX)
                            innerY = oldInnerY + (event.y - startY)
                        } else {
                            x = oldX + (event.getX(0) / 2 + event.getX(1) / 2 - startX)
                            y = oldY + (event.getY(0) / 2 + event.getY(1) / 2 - startY)

                            innerX = oldInnerX + (event.getX(0) / 2 + event.getX(1) / 2 - startX)
                            innerY = oldInnerY + (event.getY(0) / 2 + event.getY(1) / 2 - startY)

                            if (abs(startDistance) > 0.00001F) {
                                val newDistance = MotionUtils.calcDistance(event)
                                // The pinch scale is the current finger spread divided by the
                                // spread at ACTION_POINTER_DOWN, times oldScale. If canScale
                                // rejects it, the scale and the inner point stay as they were.
                                val newScale = newDistance / startDistance * oldScale
                                if (canScale(oldScale, newScale)) {
                                    // 可以缩放, 考虑重新计算innerX, innerY
                                    scale = newScale
                                    innerScale = newDistance / startDistance * oldInnerScale
                                    getRect().run {
                                        innerX = relativeX * this.width() + this.left
                                        innerY = relativeY * this.height() + this.top
                                    }
                                }
                            } else {
                                LogFacade.debugDefault("StickerLayer", "calc newScale, but startDistance = 0")
                            }

                            currentSlope = MotionUtils.calcK(event)
                            rotation += MotionUtils.calcAngle(lastSlope, currentSlope)
                            rotation %= 360F
                            innerRotation += MotionUtils.calcAngle(lastSlope, currentSlope)
                            innerRotation %= 360F
                            lastSlope = currentSlope
                        }

                        // 触发更新
                        onLayerChangedListener?.also {
                            it.onLayerChanged(this)
                        }
                    }
                }
            }
            // 处理按钮事件
            MotionEvent.ACTION_UP -> {
                if (touchOpBtn != 0) {
                    val upTouchBtn = getTouchOpBtnWidthRotation(event.x, event.y)
                    // Sliding off the pressed button before lifting cancels the click.
                    if (touchOpBtn == upTouchBtn) {
                        dispatchOpBtnClickEvent(touchOpBtn)
                    }
                }
            }
        }
    }

    override fun supportOp(): Int {
        // 17 equals 16 or 1.
        return 17
    }

}
