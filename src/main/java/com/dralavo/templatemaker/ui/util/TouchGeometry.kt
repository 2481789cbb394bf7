/*
 * Static helpers for touch gestures. They compute angles between lines from their slopes, the
 * distance between two points, and the distance and slope between the first two pointers of a
 * MotionEvent.
 */
package com.dralavo.templatemaker.ui.util

import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.sqrt

class TouchGeometry {

    companion object {
        /**
         * 计算两个斜率间的夹角
         */
        fun getAngleBetweenSlopes(slope1: Float, slope2: Float): Float {
            // atan((m2 - m1) / (1 + m1 * m2)) gives -90 to 90 degrees, and negative results are
            // shifted into 270 to 360. For example, slopes 0 and 1 give 45, and slopes 1 and 0
            // give 315.
            var angle = Math.toDegrees(
                atan((slope2 - slope1).div(1 + slope1 * slope2).toDouble()).toFloat()
                    .toDouble()
            ).toFloat()
            if (angle < 0) {
                angle += 360
            }
            return angle
        }

        /**
         * 计算两条直线的夹角
         */
        fun getAngleBetweenLines(
            //两条直线共同的起点
            startX: Float,
            startY: Float,
            //直线1的终点
            line1X2: Float,
            line1Y2: Float,
            //直线2的终点
            line2X2: Float,
            line2Y2: Float
        ): Float {
            // A line whose end lies within 0.1 horizontally of the start has a near-infinite
            // slope, so the method returns 0 for it instead of dividing.
            if (abs(line1X2 - startX) <= 0.1 || abs(line2X2 - startX) <= 0.1) {
                return 0f
            }
            val slope1: Float = (line1Y2 - startY) / (line1X2 - startX)
            val slope2: Float = (line2Y2 - startY) / (line2X2 - startX)
            var angle = Math.toDegrees(
                atan((slope2 - slope1).div(1 + slope1 * slope2).toDouble()).toFloat()
                    .toDouble()
            ).toFloat()
            if (angle < 0) {
                angle += 360
            }
            return angle
        }

        @JvmStatic
        fun getPointDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            val dx = x1 - x2
            val dy = y1 - y2
            return sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        }

        @JvmStatic
        fun getPinchDistance(event: MotionEvent): Float {
            // Needs at least two pointers and reads the pointers at indices 0 and 1.
            val x = event.getX(0) - event.getX(1)
            val y = event.getY(0) - event.getY(1)
            return sqrt((x * x + y * y).toDouble()).toFloat()
        }

        fun getPinchSlope(event: MotionEvent): Float {
            val x = event.getX(0) - event.getX(1)
            val y = event.getY(0) - event.getY(1)
            // A vertical pinch gives x = 0, so the slope is infinite, or NaN when both pointers
            // coincide.
            return y / x
        }
    }
}
