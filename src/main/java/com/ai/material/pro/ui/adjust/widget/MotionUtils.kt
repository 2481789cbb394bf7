package com.ai.material.pro.ui.adjust.widget

import android.view.MotionEvent
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.hypot

/** Touch geometry of the layers: distances, slopes and angles in degrees. */
object MotionUtils {

    fun calcDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float = hypot(x2 - x1, y2 - y1)

    /** Distance between the first two pointers. */
    fun calcDistance(event: MotionEvent): Float =
        calcDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1))

    /** Slope of the line through the first two pointers. */
    fun calcK(event: MotionEvent): Float =
        (event.getY(1) - event.getY(0)) / (event.getX(1) - event.getX(0))

    /** Angle turned from the line of slope [k1] to the line of slope [k2]. */
    fun calcAngle(k1: Float, k2: Float): Float =
        Math.toDegrees(atan(((k2 - k1) / (1 + k1 * k2)).toDouble())).toFloat()

    /** Angle turned around ([cx], [cy]) from ([x1], [y1]) to ([x2], [y2]), in -180..180. */
    fun calcAngle(cx: Float, cy: Float, x1: Float, y1: Float, x2: Float, y2: Float): Float {
        var degree = Math.toDegrees(
            atan2((y2 - cy).toDouble(), (x2 - cx).toDouble()) - atan2((y1 - cy).toDouble(), (x1 - cx).toDouble())
        ).toFloat()
        if (degree > 180f) degree -= 360f
        if (degree < -180f) degree += 360f
        return degree
    }
}
