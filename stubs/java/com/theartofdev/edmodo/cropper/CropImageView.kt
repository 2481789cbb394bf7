// Stand-in for com.theartofdev.edmodo:android-image-cropper's CropImageView (the library is not served by Maven Central).
// It draws no crop window: it keeps the image it is given, and the "cropped" image is that whole image.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.AttributeSet
import android.widget.FrameLayout
import java.util.concurrent.Executor

class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var imageUri: Uri? = null
    private var aspectRatioX = 0
    private var aspectRatioY = 0
    private var showProgressBar = false

    fun setImageUriAsync(uri: Uri, executor: Executor) {
        imageUri = uri
    }

    fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int) {
        this.aspectRatioX = aspectRatioX
        this.aspectRatioY = aspectRatioY
    }

    fun setShowProgressBar(show: Boolean) {
        showProgressBar = show
    }

    /** The image at the kept file uri, or null when there is none or it cannot be decoded. */
    val croppedImage: Bitmap?
        get() = imageUri?.path?.let { BitmapFactory.decodeFile(it) }
}
