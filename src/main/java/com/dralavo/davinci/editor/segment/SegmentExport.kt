package com.dralavo.davinci.editor.segment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.net.Uri
import com.dralavo.davinci.util.BitmapRecycleUtil
import com.dralavo.davinci.util.BitmapUtils
import com.dralavo.davinci.util.CacheDirs
import kotlinx.android.synthetic.main.de_fragment_segment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.SegmentItem
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Copies the picked file into the session's cache. */
fun copyToCache(source: File, target: File) {
    try {
        source.copyTo(target, overwrite = true)
    } catch (e: IOException) {
        target.delete()
    }
}

/**
 * Cuts the portrait of selected out of image with the page's mask (the kept pixels, trimmed to their
 * bounds), saves it as the segment's PNG and tells the fragment on the main thread: 0 saved, 1 the
 * cut-out could not be saved, 2 no space left for it, 3 the image could not be read or nothing is kept.
 */
suspend fun exportResultInBackground(fragment: SegmentFragment, selected: SegmentItem, image: File, mode: Int) {
    val mask = withContext(Dispatchers.Main) { fragment.gestureImageView.getMaskBitmap()?.let { Bitmap.createBitmap(it) } }
    val code = cutOut(fragment, selected, image, mask)
    withContext(Dispatchers.Main) { fragment.onExportResult(selected, code, mode) }
}

private fun cutOut(fragment: SegmentFragment, selected: SegmentItem, image: File, mask: Bitmap?): Int {
    val context = fragment.context?.applicationContext ?: return 3
    val photo = BitmapUtils.decodeToScreen(context, Uri.fromFile(image)) ?: return 3
    mask ?: return 3
    val scaledMask = Bitmap.createScaledBitmap(mask, photo.width, photo.height, true)
    val bounds = keptBounds(scaledMask) ?: return 3
    val result = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    val dst = Rect(0, 0, bounds.width(), bounds.height())
    canvas.drawBitmap(photo, bounds, dst, null)
    canvas.drawBitmap(scaledMask, bounds, dst, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) })
    BitmapRecycleUtil.recycle(photo)
    BitmapRecycleUtil.recycle(scaledMask)
    val file = File(CacheDirs.getTempCacheDir(context), "${selected.id}_${System.currentTimeMillis()}_segment.png")
    return try {
        FileOutputStream(file).use { result.compress(Bitmap.CompressFormat.PNG, 100, it) }
        selected.segmentPath = file.absolutePath
        0
    } catch (e: IOException) {
        file.delete()
        if (file.parentFile?.usableSpace == 0L) 2 else 1
    } finally {
        BitmapRecycleUtil.recycle(result)
    }
}

/** The smallest rectangle holding every pixel of mask that is not transparent; null when none is. */
private fun keptBounds(mask: Bitmap): Rect? {
    val pixels = IntArray(mask.width * mask.height)
    mask.getPixels(pixels, 0, mask.width, 0, 0, mask.width, mask.height)
    var left = mask.width; var top = mask.height; var right = -1; var bottom = -1
    for (y in 0 until mask.height) for (x in 0 until mask.width) {
        if (Color.alpha(pixels[y * mask.width + x]) != 0) {
            if (x < left) left = x
            if (x > right) right = x
            if (y < top) top = y
            if (y > bottom) bottom = y
        }
    }
    return if (right < 0) null else Rect(left, top, right + 1, bottom + 1)
}
