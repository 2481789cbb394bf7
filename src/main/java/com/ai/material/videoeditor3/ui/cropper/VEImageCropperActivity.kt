/*
 * Crops a still image from a caller-supplied Uri and writes the result to an output Uri chosen by
 * the caller. The companion's start packs both Uris and a CropOption into the Intent, and onCreate
 * reads them back before building the views. Tapping done runs one coroutine at a time that takes
 * the cropped bitmap, saves it on the IO dispatcher, and returns RESULT_OK. A loading dialog stays
 * up throughout that coroutine and is taken down in its finally block.
 */
package com.ai.material.videoeditor3.ui.cropper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.log2.LogFacade
import com.ai.material.videoeditor3.R
import com.dralavo.commonutil.thread.ThreadUtils
import com.theartofdev.edmodo.cropper.CropImageView
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.widget.VeCommonLoadingDialog
import com.yy.bi.videoeditor.widget.TouchEffectListener
import java.io.FileOutputStream
import java.io.Serializable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 静态图片裁剪
 */
class VEImageCropperActivity : AppCompatActivity() {

    companion object {

        private const val TAG = "VEImageCropperActivity"

        private const val INPUT_URI = "INPUT_URI"
        private const val OUTPUT_URI = "OUTPUT_URI"
        private const val OPTION = "OPTION"

        /**
         * Returns without launching anything when the fragment or its context is null. The outcome
         * reaches that fragment's onActivityResult under requestCode.
         */
        fun start(
            fragment: Fragment?,
            inputUri: Uri,
            outputUri: Uri,
            option: CropOption?,
            requestCode: Int
        ) {
            if (fragment == null) return
            if (fragment.context == null) return

            LogFacade.debugFormat(
                TAG, "start inputUri=%s,outputUri=%s", inputUri.toString(), outputUri.toString()
            )

            val intent = Intent(fragment.context, VEImageCropperActivity::class.java)
            intent.putExtra(INPUT_URI, inputUri)
            intent.putExtra(OUTPUT_URI, outputUri)
            // A null option arrives in onCreate as a null extra, so the CropOption cast there
            // throws and the activity closes at once.
            intent.putExtra(OPTION, option)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Holds the latest crop coroutine so startCrop can tell whether one is still running.
     */
    private var cropJob: Job? = null
    val progressDialog by lazy { VeCommonLoadingDialog() }

    private lateinit var inputUri: Uri
    private lateinit var outputUri: Uri
    private lateinit var mOption: CropOption
    private lateinit var cropImageView: CropImageView
    private lateinit var closeView: ImageView
    private lateinit var doneView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_editor_3_image_cropper_activity)
        // A missing extra or one of the wrong type throws here, and the activity finishes without
        // calling setResult, so the caller sees RESULT_CANCELED.
        try {
            inputUri = intent.getParcelableExtra<Parcelable>(INPUT_URI)!! as Uri
            outputUri = intent.getParcelableExtra<Parcelable>(OUTPUT_URI)!! as Uri
            mOption = intent.getSerializableExtra(OPTION) as CropOption
        } catch (ex: Exception) {
            finish()
            return
        }

        LogFacade.info(TAG, "onCreate mInputUri=${inputUri}, mOutputUri=${outputUri}")

        initViews()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initViews() {
        closeView = findViewById(R.id.ve_image_crop_close)
        doneView = findViewById(R.id.ve_image_crop_done)
        cropImageView = findViewById(R.id.cropImageView)

        // Decodes the input image asynchronously on the given executor, with the view's progress
        // bar shown until it is ready.
        cropImageView.setImageUriAsync(inputUri, ThreadUtils.executor())
        cropImageView.setShowProgressBar(true)

        val touchListener = TouchEffectListener()
        closeView.setOnTouchListener(touchListener)
        doneView.setOnTouchListener(touchListener)
        closeView.setOnClickListener { finish() }
        doneView.setOnClickListener { startCrop() }

        // The ratio is fixed only when both values are positive, so the -1 defaults leave the crop
        // window free.
        if (mOption.aspectX > 0 && mOption.aspectY > 0) {
            cropImageView.setAspectRatio(mOption.aspectX, mOption.aspectY)
        }
    }

    fun startCrop() {
        LogFacade.info(TAG, "preDoCrop begin")

        // Repeated taps on done are ignored while a crop is still active.
        if (cropJob?.isActive == true) {
            LogFacade.debugDefault(TAG, "cropJob isActive")
            return
        }

        cropJob = startCropJob()
    }

    /**
     * Runs on the main thread inside lifecycleScope, so destroying the activity cancels it and the
     * CancellationException branch handles that.
     */
    fun startCropJob() = lifecycleScope.launch(Dispatchers.Main) {
        try {
            showProgressDialog()
            val cropped: Bitmap? = cropImageView.croppedImage
            if (cropped != null) {
                saveCropBitmap(cropped)
                // No data Intent is returned, so the caller reads the image from the outputUri it
                // supplied.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                LogFacade.debugDefault(TAG, "preDoCrop cropped == null")
                ServiceLocator.getInstance().getToastService().showToast(R.string.video_editor_crop_image_fail)
            }
        } catch (ex: CancellationException) {
            LogFacade.debugDefault(TAG, "doCrop abort. cancel by user.")
        } catch (ex: Exception) {
            LogFacade.errorWithCause(TAG, "doCrop failed", ex)
            ServiceLocator.getInstance().getToastService().showToast(R.string.video_editor_crop_image_fail)
        } finally {
            dismissProgressDialog()
        }
    }

    /**
     * Scaling happens only when both output sizes are positive. For example, 512 by 512 stretches
     * any crop to exactly that size, whatever its aspect ratio.
     */
    private suspend fun saveCropBitmap(cropped: Bitmap) = withContext(Dispatchers.IO) {
        val begin = System.currentTimeMillis()
        val result: Bitmap = if (mOption.outputX > 0 && mOption.outputY > 0) {
            Bitmap.createScaledBitmap(cropped, mOption.outputX, mOption.outputY, false)
        } else {
            cropped
        }

        // Any unrecognised outputFormat value falls back to PNG.
        val format = when (mOption.outputFormat) {
            CropOption.OUTPUT_FORMAT_JPG -> {
                Bitmap.CompressFormat.JPEG
            }
            CropOption.OUTPUT_FORMAT_WEBP -> {
                Bitmap.CompressFormat.WEBP
            }
            else -> {
                Bitmap.CompressFormat.PNG
            }
        }

        // The Uri's path is opened as a plain file. The quality value of 95 affects JPEG and WEBP
        // but not PNG.
        FileOutputStream(outputUri.path).use {
            result.compress(format, 95, it)
        }
        // make sure progressDialog will drop with some time.
        val speed = System.currentTimeMillis() - begin
        // If the save took 300 ms, this sleeps a further 700 ms on the IO thread, so the dialog is
        // shown for at least one second.
        if (speed < 1000) {
            SystemClock.sleep(1000 - speed)
        }
    }

    private fun showProgressDialog() {
        // Skipped once the activity is finishing, and any error while showing the dialog is only
        // printed.
        if (isFinishing) return
        try {
            progressDialog.setLoadingText(getString(R.string.video_editor_progress_wait))
            progressDialog.showDialog(this, "ve image loading progress")
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
    }

    private fun dismissProgressDialog() {
        // Dismisses only when the dialog is actually showing.
        if (progressDialog.showsDialog) {
            progressDialog.dismiss()
        }
    }

    /**
     * Serializable so it can travel as an Intent extra. Fields left at -1 are treated as unset.
     */
    class CropOption : Serializable {
        /**
         * 裁剪框比例
         */
        var aspectX: Int = -1
        var aspectY: Int = -1
        /**
         * 裁剪后输出图片尺寸
         */
        var outputX: Int = -1
        var outputY: Int = -1

        /**
         * 裁剪后输出图片格式
         */
        var outputFormat = OUTPUT_FORMAT_PNG
        companion object {
            const val OUTPUT_FORMAT_PNG: Int = 1 //裁剪后输出图片格式为png
            const val OUTPUT_FORMAT_JPG: Int = 2 //裁剪后输出图片格式为jpg
            const val OUTPUT_FORMAT_WEBP: Int = 3 //裁剪后输出图片格式为webp
        }
    }
}
