/*
 * Crops a picture to a given rect's shape with a mask image shown as a guide, and writes the
 * result to a path the caller gives. The companion's start packs the picture, mask, rect, path and
 * segment type into the intent, and onCreate reads them back and closes at once when the picture,
 * rect or path is missing. The done button takes the crop on the main thread, then scales and
 * writes it on the IO dispatcher. On success the screen returns RESULT_OK with no data, so the
 * caller reads the file at the path it passed. The cropping flag keeps a second tap from starting
 * another write.
 */
package com.yy.bi.videoeditor.ui.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.dralavo.commonutil.thread.ThreadUtils
import com.theartofdev.edmodo.cropper.CropImageView
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.FileOutputStream

/**
 * Crops a picture for an input that has a mask: the mask (and its background) is laid over the
 * crop window as a guide, the crop keeps the ratio of the input's rect and is written as a PNG of
 * exactly that size to outputPath. The mask itself is applied later by the input's handler.
 * segmentType (1 person, 2 head, 3 cat/dog; 0 none) is kept in the intent: the segmentation
 * engine is not part of this build.
 */
class VEMaskImageCropperActivity : AppCompatActivity() {

    /**
     * Intent extra keys shared by start, which writes them, and onCreate, which reads them.
     */
    companion object {
        private const val INPUT_URI = "INPUT_URI"
        private const val MASK_URI = "MASK_URI"
        private const val MASK_BG_URI = "MASK_BG_URI"
        private const val CROP_RECT = "CROP_RECT"
        private const val OUTPUT_PATH = "OUTPUT_PATH"
        private const val SEGMENT_TYPE = "SEGMENT_TYPE"

        /**
         * With no context the fragment is not attached, so nothing starts and no result ever comes
         * back.
         */
        fun start(
            fragment: Fragment,
            inputUri: Uri,
            maskUri: Uri?,
            maskBgUri: Uri?,
            cropRect: Rect,
            outputPath: String?,
            segmentType: Int,
            requestCode: Int
        ) {
            val context = fragment.context ?: return
            val intent = Intent(context, VEMaskImageCropperActivity::class.java)
            intent.putExtra(INPUT_URI, inputUri)
            intent.putExtra(MASK_URI, maskUri)
            intent.putExtra(MASK_BG_URI, maskBgUri)
            intent.putExtra(CROP_RECT, cropRect)
            intent.putExtra(OUTPUT_PATH, outputPath)
            intent.putExtra(SEGMENT_TYPE, segmentType)
            fragment.startActivityForResult(intent, requestCode)
        }

        /**
         * The form for inputs with no mask background and no segmentation: it passes null and 0.
         */
        fun start(
            fragment: Fragment,
            inputUri: Uri,
            maskUri: Uri?,
            cropRect: Rect,
            outputPath: String?,
            requestCode: Int
        ) {
            start(fragment, inputUri, maskUri, null, cropRect, outputPath, 0, requestCode)
        }
    }

    private lateinit var cropRect: Rect
    private lateinit var outputPath: String
    private lateinit var cropImageView: CropImageView
    /**
     * True from a done tap until its write ends; taps in between are ignored.
     */
    private var cropping = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_editor_mask_image_cropper_activity)
        val inputUri = intent.getParcelableExtra<Uri>(INPUT_URI)
        val rect = intent.getParcelableExtra<Rect>(CROP_RECT)
        val path = intent.getStringExtra(OUTPUT_PATH)
        // An empty rect would give a zero ratio and a zero-size output, so the screen closes
        // without a result, which the caller receives as RESULT_CANCELED.
        if (inputUri == null || rect == null || rect.isEmpty || path.isNullOrEmpty()) {
            finish()
            return
        }
        cropRect = rect
        outputPath = path

        cropImageView = findViewById(R.id.cropImageView)
        cropImageView.setImageUriAsync(inputUri, ThreadUtils.executor())
        cropImageView.setShowProgressBar(true)
        // The crop window keeps the rect's ratio, e.g. 9:16 for a 720×1280 rect, so the later
        // scale to that exact size does not stretch the picture.
        cropImageView.setAspectRatio(rect.width(), rect.height())

        val maskView = findViewById<ImageView>(R.id.ve_mask_crop_mask)
        // The mask is preferred, and its background is shown only when there is no mask.
        val guide = intent.getParcelableExtra<Uri>(MASK_URI) ?: intent.getParcelableExtra<Uri>(MASK_BG_URI)
        guide?.let { Glide.with(this).load(it).into(maskView) }

        findViewById<ImageView>(R.id.ve_image_crop_close).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.ve_image_crop_done).setOnClickListener { startCrop() }
    }

    private fun startCrop() {
        if (cropping) return
        // A null crop shows a toast and leaves the flag false, so the user can tap again.
        val cropped = cropImageView.croppedImage
        if (cropped == null) {
            ServiceLocator.getInstance().getToastService().showToast(R.string.video_editor_crop_image_fail)
            return
        }
        cropping = true
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    // The crop is scaled to the rect's size, e.g. a 1080×1920 crop becomes
                    // 720×1280 for a 720×1280 rect.
                    val result = Bitmap.createScaledBitmap(cropped, cropRect.width(), cropRect.height(), true)
                    // PNG is lossless, so the quality 100 has no effect; use closes the stream
                    // even when compress throws.
                    FileOutputStream(outputPath).use { result.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                setResult(Activity.RESULT_OK)
                finish()
            } catch (e: Exception) {
                ServiceLocator.getInstance().getToastService().showToast(R.string.video_editor_crop_image_fail)
            } finally {
                // This also runs after a success, but by then finish has already been called.
                cropping = false
            }
        }
    }
}
