/*
 * Reads the source, output, size, start and maximum length from the launching intent, probes the
 * source for its real size and length, and works out a centred crop of the asked shape. These go
 * to MyVideoCropper in one cutAndCrop call. The listener set just before that call shows percent
 * progress, returns the filled VideoCropResult on end, or toasts and closes on error. The cropper
 * lives as long as the activity and is released in onDestroy.
 */
package com.bi.minivideo.main.camera.localvideo

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bi.minivideo.main.R
import com.dralavo.videocropper.MyVideoCropper
import com.ycloud.api.process.MediaProbe
import com.yy.bi.videoeditor.mediapicker.VideoCropResult
import tv.athena.util.toast.ToastHelper

/**
 * The video cropper that IMediaPicker.startVideoCropperForResult opens: the source, from startMs, is
 * cut to at most maxLength ms and its centre cropped to the asked width x height shape, into
 * outputPath (MyVideoCropper); the result goes back as a VideoCropResult under EXTRA_RESULT.
 */
class VideoCropActivity : AppCompatActivity() {

    private val cropper = MyVideoCropper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_crop)
        val progressView = findViewById<TextView>(R.id.crop_progress_tv)
        val result = VideoCropResult().apply {
            srcPath = intent.getStringExtra(EXTRA_SRC)
            outputPath = intent.getStringExtra(EXTRA_OUTPUT)
            outputWidth = intent.getIntExtra(EXTRA_WIDTH, 0)
            outputWeight = intent.getIntExtra(EXTRA_HEIGHT, 0)
            startMs = intent.getIntExtra(EXTRA_START_MS, 0).toLong()
        }
        // A source the probe cannot read is taken at the asked size and length.
        val info = MediaProbe.getMediaInfo(result.srcPath, false)
        result.srcWidth = info?.width ?: result.outputWidth
        result.srcWeight = info?.height ?: result.outputWeight
        // The source's duration in seconds becomes the ms left after the start. For example, a
        // 12.5 s source with startMs 2000 leaves 10500, so a max length of 15000 gives durationMs
        // 10500. Without probe info, Long.MAX_VALUE lets the max length decide; a missing max
        // length extra gives 0.
        val sourceMs = info?.let { (it.duration * 1000).toLong() - result.startMs } ?: Long.MAX_VALUE
        result.durationMs = minOf(intent.getLongExtra(EXTRA_MAX_LENGTH, 0), sourceMs)
        // The same rectangle is stored in the result and passed to cutAndCrop, so the caller sees
        // the crop that was applied.
        val crop = centreCrop(result.srcWidth, result.srcWeight, result.outputWidth, result.outputWeight)
        result.clipLeft = crop.left
        result.clipTop = crop.top
        result.clipRight = crop.right
        result.clipBottom = crop.bottom
        // On end the result goes back with RESULT_OK. On error the activity finishes without
        // setting a result, so the caller gets RESULT_CANCELED.
        cropper.setCropListener(object : MyVideoCropper.CropListener {
            override fun onEnd() {
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_RESULT, result))
                finish()
            }

            override fun onProgress(progress: Float) {
                // A progress of 0.437 shows as 43.
                progressView.text = getString(R.string.video_crop_progress, (progress * 100).toInt())
            }

            override fun onError(code: Int, msg: String?) {
                ToastHelper.show(R.string.video_crop_failed)
                finish()
            }

            override fun onExtraInfo(code: Int, msg: String?) {}
        })
        // Times go to the cropper in seconds as floats: startMs 2000 becomes 2.0 and durationMs
        // 10500 becomes 10.5. A null output path is passed as an empty string.
        cropper.cutAndCrop(result.srcPath, result.startMs / 1000f, result.durationMs / 1000f, crop,
            result.outputWidth, result.outputWeight, BIT_RATE, result.outputPath ?: "")
    }

    /** The largest centred part of a srcW x srcH video with the shape of width x height. */
    private fun centreCrop(srcW: Int, srcH: Int, width: Int, height: Int): Rect {
        // A non-positive asked size keeps the whole frame.
        if (width <= 0 || height <= 0) return Rect(0, 0, srcW, srcH)
        // For a 1920x1080 source asked for 720x1280: w = min(1920, 1080*720/1280 = 607) = 607 and
        // h = min(1080, 3413) = 1080, giving Rect(656, 0, 1263, 1080). The products are taken in
        // Long so they cannot overflow Int.
        val w = minOf(srcW, (srcH.toLong() * width / height).toInt())
        val h = minOf(srcH, (srcW.toLong() * height / width).toInt())
        return Rect((srcW - w) / 2, (srcH - h) / 2, (srcW + w) / 2, (srcH + h) / 2)
    }

    override fun onDestroy() {
        // Released before super.onDestroy, while the activity is still being torn down.
        cropper.release()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_RESULT = "video_crop_result"
        private const val EXTRA_SRC = "src_path"
        private const val EXTRA_OUTPUT = "output_path"
        private const val EXTRA_MAX_LENGTH = "max_length"
        private const val EXTRA_WIDTH = "width"
        private const val EXTRA_HEIGHT = "height"
        private const val EXTRA_START_MS = "start_ms"
        private const val BIT_RATE = 4_000_000

        /** The intent that opens the cropper from context. */
        fun intent(context: android.content.Context, srcPath: String?, outputPath: String?, maxLength: Long,
                   width: Int, height: Int, startMs: Int): Intent =
            Intent(context, VideoCropActivity::class.java)
                .putExtra(EXTRA_SRC, srcPath)
                .putExtra(EXTRA_OUTPUT, outputPath)
                .putExtra(EXTRA_MAX_LENGTH, maxLength)
                .putExtra(EXTRA_WIDTH, width)
                .putExtra(EXTRA_HEIGHT, height)
                .putExtra(EXTRA_START_MS, startMs)
    }
}
