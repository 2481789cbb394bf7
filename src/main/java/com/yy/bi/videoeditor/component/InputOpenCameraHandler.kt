/*
 * Fills each camera slot's output file under the resource path from the user's matching input. A
 * JPG input going into a PNG slot with needAlpha set is rebuilt with its near-white pixels made
 * transparent; any other input is copied as a plain file. process walks multiCameraInfo and
 * inputPaths by index and calls finish once every slot is handled, while the first copy or
 * conversion error goes to listener.onError and stops the walk. mainHandler and processor are
 * exposed for GifConvertCallback, which releases and clears processor on the main thread.
 */
package com.yy.bi.videoeditor.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import app.log2.LogFacade
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.ChainedComponentHandler
import com.ai.material.videoeditor3.ui.component.ComponentListener
import com.dralavo.commonutil.util.FileUtils
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.util.FFmpegHelper
import com.yy.bi.videoeditor.utils.FileUtil2
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

internal class InputOpenCameraHandler(
    context: Context,
    inputResourcePath: String
) : ChainedComponentHandler<InputOpenCameraComponent>() {


    private val context = context
    private val resourcePath = inputResourcePath
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set to null by GifConvertCallback after release, on both end and error.
     */
    internal var processor: FFmpegHelper? = null

    /**
     * Each camera slot pairs multiCameraInfo[i] with inputPaths[i]. A missing or empty path leaves
     * the prepared output empty. proceed is called once all slots are done, and not after an error.
     */
    override fun process(
        inputComponent: InputOpenCameraComponent,
        listener: ComponentListener,
        collector: ModificationCollector
    ) {

        val inputData = inputComponent.inputBean
        val inputPaths = inputComponent.getVideoPathList()

        // An empty path list skips every slot, so no output files are prepared at all.
        if (inputPaths.isEmpty()) {
            finish()
            return
        }

        // A null multiCameraInfo also skips the loop and goes straight to finish. Because
        // forEachIndexed is inline, the returns inside exit process itself, so finish is skipped
        // after an error.
        inputComponent.inputBean.multiCameraInfo?.forEachIndexed { index, cameraInfo ->
            val cameraInfo = cameraInfo as InputBean.CameraInfo
            val outputFile = VideoEditOptions.getResAbsolutePath(resourcePath, cameraInfo.outputPath)
            val outputVideo = File(outputFile)
            FileUtils.prepareFile(outputVideo)

            // Slots beyond inputPaths get null from getOrNull instead of throwing; for example, 3
            // slots with 2 paths leave slot 2 unfilled.
            val inputPath = inputPaths.getOrNull(index)

            if (inputPath != null && inputPath != "") {

                val inputFile = File(inputPath)
                // Both the extension test and needAlpha must hold; a JPG going into a PNG slot
                // without needAlpha is copied byte for byte.
                if (needsJpgToPng(inputFile, outputVideo) && cameraInfo.needAlpha) {
                    // 如果输入文件是JPG且输出文件是PNG，则需要将JPG的白色背景替换为透明
                    try {
                        convertJpgToPng(inputFile, outputVideo)
                    } catch (e: IOException) {
                        listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_editor_copy_video_fail) + "(2)", e), null)
                        return
                    }
                } else if (!copyVideoFile(inputComponent, listener, inputData, inputFile, outputVideo)) {
                    return
                }
            }
        }
        finish()

    }

    /**
     * Returns true on success. On failure it reports once, with suffix (1) for a missing file, (2)
     * for other I/O errors and (3) for anything else, then returns false so process stops.
     */
    private fun copyVideoFile(
        inputComponent: InputOpenCameraComponent,
        listener: ComponentListener,
        inputData: InputBean,
        inputVideoFile: File,
        outputVideoFile: File
    ): Boolean {
        try {
            FileUtil2.copyFile(inputVideoFile, outputVideoFile)
            return true
        } catch (e: FileNotFoundException) {
            listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_editor_copy_video_fail) + "(1)", e), null)
        } catch (e: IOException) {
            listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_editor_copy_video_fail) + "(2)", e), null)
        } catch (e: Exception) {
            listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_editor_copy_video_fail) + "(3)", e), null)
        }
        return false
    }

    /**
     * Takes the text after the last dot of the whole path; for example, /x/a.JPG gives JPG. A path
     * with no dot, or with only a leading dot, gives null, which never equals the target
     * extension.
     */
    private fun getFileExtension(filePath: String): String? {
        var lastIndexOf = filePath.lastIndexOf(".")
        if (lastIndexOf > 0) {
            return filePath.substring(lastIndexOf + 1)
        }
        return null
    }

    private fun needsJpgToPng(inputFile: File, outputFile: File): Boolean {
        return getFileExtension(inputFile.absolutePath).equals("jpg", ignoreCase = true) &&
                getFileExtension(outputFile.absolutePath).equals("png", ignoreCase = true)
    }

    /**
     * A fresh ARGB_8888 bitmap starts fully transparent, so only the copied pixels become visible.
     * A pixel counts as white when red, green and blue all exceed 240: (250,245,241) stays
     * transparent while (250,240,250) is copied. An input that cannot be decoded falls back to a
     * plain copy.
     */
    private fun convertJpgToPng(inputFile: File, outputFile: File) {
        // 读取原始JPG图片
        val options = BitmapFactory.Options()
        val srcBitmap = BitmapFactory.decodeFile(inputFile.absolutePath, options)
        if (srcBitmap == null) {
            FileUtil2.copyFile(inputFile, outputFile)
            return
        }
        val dstBitmap = Bitmap.createBitmap(srcBitmap.width, srcBitmap.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until dstBitmap.width) {
            for (y in 0 until dstBitmap.height) {
                val pixel = srcBitmap.getPixel(x, y)
                val r = Color.red(pixel)
                val g = Color.green(pixel)
                val b = Color.blue(pixel)
                if (!(r > 240 && g > 240 && b > 240)) {
                    //将非白色区域的像素设置为不透明
                    dstBitmap.setPixel(x, y, pixel)
                }
            }
        }

        // 将处理后的Bitmap保存为PNG文件
        var fileOutputStream: OutputStream? = null
        try {
            fileOutputStream = FileOutputStream(outputFile)
            dstBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        } catch (e: Exception) {
            // A failed PNG write falls back to copying the original bytes; any failure of that
            // fallback is ignored, and only the first error is logged.
            try {
                FileUtil2.copyFile(inputFile, outputFile)
            } catch (e: Exception) {
            }
            LogFacade.errorWithCause("InputOpenCameraHandler", "jpg2Png fail", e)
        } finally {
            // close may throw IOException out of this method, which process then reports as copy
            // failure (2).
            fileOutputStream?.close()
        }
    }

}
