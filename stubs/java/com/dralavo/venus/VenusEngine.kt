// Stand-in for the Venus native engines (segmentation, face landmarks, cartoon and comic styles),
// which no registry serves and which are not rebuilt. Each answer is a plain one computed from the
// picture: the mask keeps the opaque pixels whose colour differs from the border's (the top-left
// pixel's), one face is found where such pixels lie in the picture's centre area (its landmarks on
// the ellipse inside their box), and a cartoon or comic is a copy of the picture.
package com.dralavo.venus

import android.graphics.Bitmap
import android.graphics.Color
import com.venus.Venus2
import kotlin.math.cos
import kotlin.math.sin

object VenusEngine {

    /** The number of landmarks of a face. */
    const val LANDMARKS = 106

    private fun isForeground(bitmap: Bitmap, border: Int, x: Int, y: Int): Boolean {
        val pixel = bitmap.getPixel(x, y)
        return Color.alpha(pixel) == 255 && pixel != border
    }

    /** White where the picture's foreground is, clear elsewhere; null when it has none. */
    @JvmStatic
    fun segmentMask(bitmap: Bitmap): Bitmap? {
        val border = bitmap.getPixel(0, 0)
        val mask = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        var found = false
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
            if (isForeground(bitmap, border, x, y)) {
                mask.setPixel(x, y, Color.WHITE)
                found = true
            }
        }
        return if (found) mask else null
    }

    /** The one face in the centre area (the middle half of each side), or null when none is there. */
    @JvmStatic
    fun detectFaces(bitmap: Bitmap): Venus2.VN2_FaceFrameDataArr? {
        val border = bitmap.getPixel(0, 0)
        var left = bitmap.width
        var top = bitmap.height
        var right = -1
        var bottom = -1
        for (y in bitmap.height / 4 until bitmap.height * 3 / 4) for (x in bitmap.width / 4 until bitmap.width * 3 / 4) {
            if (isForeground(bitmap, border, x, y)) {
                left = minOf(left, x)
                top = minOf(top, y)
                right = maxOf(right, x)
                bottom = maxOf(bottom, y)
            }
        }
        if (right < 0) return null
        val cx = (left + right) / 2f
        val cy = (top + bottom) / 2f
        val face = Venus2.VN2_FaceFrameData()
        face.faceRect = floatArrayOf(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
        face.faceLandmarksNum = LANDMARKS
        face.faceLandmarks = FloatArray(LANDMARKS * 2) { i ->
            val angle = 2 * Math.PI * (i / 2) / LANDMARKS
            if (i % 2 == 0) cx + (right - left) / 2f * cos(angle).toFloat() else cy + (bottom - top) / 2f * sin(angle).toFloat()
        }
        face.faceLandmarkScores = FloatArray(LANDMARKS) { 1f }
        face.faceScore = 1f
        return Venus2.VN2_FaceFrameDataArr().apply {
            facesNum = 1
            facesArr = arrayOf(face)
        }
    }

    /** The cartoon or comic style of the picture: the picture as it is. */
    @JvmStatic
    fun stylize(bitmap: Bitmap): Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
}
