// Stand-in for WebpDrawable of the Glide WebP integration (com.zlc.glide:webpdecoder, package
// com.bumptech.glide.integration.webp.decoder), which no registry serves. It draws one decoded
// frame of the WebP image scaled to its bounds; the animation of the real drawable is not there.
package com.bumptech.glide.integration.webp.decoder

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class WebpDrawable(firstFrame: Bitmap) : Drawable() {

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    /** The frame that is drawn; a frame transformation replaces it. */
    var firstFrame: Bitmap = firstFrame
        private set

    fun setFrameTransformation(frame: Bitmap) {
        firstFrame = frame
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        canvas.drawBitmap(firstFrame, null, bounds, paint)
    }

    override fun getIntrinsicWidth(): Int = firstFrame.width

    override fun getIntrinsicHeight(): Int = firstFrame.height

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
