/*
 * Builds lazy Guava Suppliers that produce a preview Bitmap from a file. Images are loaded by
 * Glide with a center crop, sized to fit within 60% of the screen. Videos give a mini thumbnail
 * frame instead. supplierByPaths chooses which file and loader to use, and supplierByMedia chooses
 * by the MIME type guessed from the file name. No decoding happens until get() is called, and the
 * image path blocks the calling thread until Glide finishes.
 */
package com.talmetec.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.ThumbnailUtils
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestOptions
import com.google.common.base.Supplier
import com.yy.mobile.util.ResolutionUtils
import com.yy.mobile.util.YYImageUtils
import java.io.File
import java.net.URLConnection
import tv.athena.util.RuntimeInfo

fun isFileExists(path: String): Boolean {
    return File(path).exists()
}

fun File.isImageFile(): Boolean {
    // The type is guessed from the file name's extension only; an unknown extension gives null,
    // which counts as not an image.
    val mimetype: String? = URLConnection.guessContentTypeFromName(absolutePath)
    return mimetype?.contains("image") == true
}

fun File.getScaledBounds(options: BitmapFactory.Options, width: Int, height: Int): Rect {
    var width_min: Int
    var height_min: Int
    // A zero bound means no limit, so the raw decoded size is returned.
    if (width == 0 || height == 0) {
        width_min = options.outWidth
        height_min = options.outHeight
    } else {
        var scaleW = 1.0f
        val imgAngle: Int = YYImageUtils.getRotate(absolutePath)
        // Any nonzero rotation swaps the width and height before fitting.
        width_min = if (imgAngle == 0) options.outWidth else options.outHeight
        height_min = if (imgAngle == 0) options.outHeight else options.outWidth
        if (height_min > height || width_min > width) {
            // The ratios are compared with integer division. For example, with a 4000x3000 image
            // in a 648x1152 box, 3000/1152 = 2 is not greater than 4000/648 = 6, so the scale is
            // 4000/648 ≈ 6.17 and the result is 648x486.
            if (height_min / height > width_min / width) {
                scaleW = height_min.toFloat() / height
            } else {
                scaleW = width_min.toFloat() / width
            }
        }
        // If the image already fits, scaleW stays at 1 and the size is unchanged.
        width_min = (width_min / scaleW).toInt()
        height_min = (height_min / scaleW).toInt()
    }
    return Rect(0, 0, width_min, height_min)
}

fun File.readImageBounds(): BitmapFactory.Options {
    val options = BitmapFactory.Options()
    // Only outWidth and outHeight are filled in; no pixels are allocated.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(absolutePath, options)
    return options
}

private val loadImageBitmap = fun(file: File): Bitmap? {
    val bds: Rect = file.getScaledBounds(
        file.readImageBounds(),
        (ResolutionUtils.getScreenWidth(RuntimeInfo.appContext) * 0.6).toInt(),
        (ResolutionUtils.getScreenHeight(RuntimeInfo.appContext) * 0.6).toInt()
    )
    // Glide's submit returns a future that resizes to the computed bounds with a center crop.
    val target: FutureTarget<Bitmap> = Glide.with(RuntimeInfo.appContext).asBitmap().load(file)
        .apply(RequestOptions.centerCropTransform()).submit(bds.width(), bds.height())
    return target.get()
}

private val loadVideoFrame = fun(file: File): Bitmap? {
    return ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Images.Thumbnails.MINI_KIND)
}

// Prefers an existing image path, then an existing media path, else this file as a video.
fun File.supplierByPaths(imagePath: String?, mediaPath: String?): Supplier<Bitmap?> {
    return if (imagePath != null && isFileExists(imagePath)) {
        File(imagePath).supplierByImage()
    } else if (mediaPath != null && isFileExists(mediaPath)) {
        File(mediaPath).supplierByMedia()
    } else {
        // The receiver is used only here, and is always treated as a video.
        supplierByVideo()
    }
}

fun File.supplierByImage(): Supplier<Bitmap?> {
    return Supplier { loadImageBitmap(this) }
}

fun File.supplierByMedia(): Supplier<Bitmap?> {
    // Anything whose name does not guess as an image, including unknown extensions, goes to the
    // video thumbnail path.
    return if (isImageFile()) supplierByImage() else supplierByVideo()
}

fun File.supplierByVideo(): Supplier<Bitmap?> {
    return Supplier { loadVideoFrame(this) }
}
