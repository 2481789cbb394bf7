/*
 * Replaces a template's input image with a picture the user picked, then derives extra effect
 * images from it. `process` resolves the destination path from the input bean and can first write
 * a face landmark file. It then decodes the picked image, scales it to the configured size, can
 * cut a mask out of it, and writes it over the destination. After that it passes the same
 * in-memory bitmap to the `replace*` helpers, each of which asks the `ImageEffectService` for one
 * result and writes it to its own file. Every file written is registered with the
 * `ModificationCollector`. Failures go to `ComponentListener.onError`, and for a face-detection
 * failure the retry reopens the image picker.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.commonutil.thread.ThreadUtils
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ImageEffectService
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.utils.FileUtil2
import com.yy.bi.videoeditor.utils.decodeFile
import com.yy.bi.videoeditor.utils.decodeUri
import com.yy.bi.videoeditor.utils.recycleBitmap
import app.log2.LogFacade
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 处理图片输入的InputComponent
 */
class InputImageHandler(
    val context: Context,
    val inputResourcePath: String,
) : ChainedComponentHandler<InputImageComponent>() {

    /**
     * Resolves a config path against `inputResourcePath` through
     * `VideoEditOptions.getResAbsolutePath`. It may return null. `process` treats a null
     * destination as a config error, but the mask and effect calls unwrap the result with `!!`.
     */
    fun resolvePath(relativePath: String?): String? {
        return VideoEditOptions.getResAbsolutePath(inputResourcePath, relativePath)
    }

    /**
     * When true, `process` writes the scaled image without the mask cut-out even if the bean names
     * a mask. It defaults to false and is read only inside `process`, so it must be set before
     * `process` runs.
     */
    private var skipMask = false

    fun setSkipMask(skipMask: Boolean) {
        this.skipMask = skipMask
    }

    /**
     * Builds a sibling path with the same base name and a `.landmark` extension, for example
     * `/res/face.jpg` becomes `/res/face.landmark`. It returns null when the file is null or does
     * not exist on disk.
     */
    fun landmarkFile(file: File?): File? {
        return if (file != null && file.exists()) {
            File(file.parentFile, file.nameWithoutExtension + ".landmark")
        } else null
    }

    /**
     * Runs synchronously on the caller's thread. The success path ends with `finish()`. Several
     * early returns call only `onError`, or only `finish()`, so the next step depends on which
     * exit was taken.
     */
    override fun process(
        inputComponent: InputImageComponent,
        listener: ComponentListener,
        modificationCollector: ModificationCollector
    ) {
        val inputBean = inputComponent.inputBean
        val inputUri = inputComponent.imageUri

        // A missing URI, or a URI without a path, is only logged before `finish()`; the listener
        // gets no error.
        if (inputUri == null || inputUri.path == null) {
            LogFacade.fatalTag(TAG, "inputUri is null")
            finish()
            return
        }

        val targetPath = resolvePath(inputBean.path)
        if (targetPath == null) {
            listener.onError(
                inputComponent,
                VideoEditException(
                    "inputList config error, check $.path",
                    "inputList config error, check $.path"
                ),
                null
            )
            finish()
            return
        }

        LogFacade.fatalTag(TAG, "targetPath=$targetPath")

        // This runs before the destination is deleted, because `landmarkFile` requires the
        // existing template file to be present. Face detection reads the picked image from
        // `inputUri.path`, not the scaled copy written later.
        if (inputBean.needFace) {
            //生成LandMark文件
            val targetFile = landmarkFile(File(targetPath))
            if (targetFile == null ||
                !ServiceLocator.getInstance().getImageEffectService().detectFaceAndSaveLandmarkV2(inputUri.path, targetFile.absolutePath)
            ) {
                // The retry listener launches `startImagePicker` on the main dispatcher, because
                // `onRetry` may be called from any thread.
                listener.onError(
                    inputComponent,
                    VideoEditException(
                        context.getString(R.string.video_editor_video_face_image_invalid),
                        "face not detect"
                    ),
                    object : RetryListener {
                        override fun onRetry() {
                            GlobalScope.launch(Dispatchers.Main) {
                                inputComponent.startImagePicker()
                            }
                        }
                    }
                )
                return
            } else {
                // The landmark file is registered under its own path as both source and target.
                modificationCollector.addFileModification(targetFile, targetFile)
            }
        }
        //替换原文件内容
        val targetFile = File(targetPath)
        // The old template image is removed and its directory recreated, so the `FileOutputStream`
        // below starts from an empty file.
        FileUtil2.deleteFile(targetFile)
        FileUtil2.mkdirs(targetFile.parentFile) //重新创建目录

        var inputBitmap = decodeUri(context, inputUri)
        if (inputBitmap == null) { //导入图片失败
            val e = VideoEditException(
                context.getString(R.string.video_editor_copy_image_failed),
                "Copy Image failed from $inputUri, InputStream is null"
            )
            listener.onError(inputComponent, e, null)
            ServiceLocator.getInstance().getExceptionReporter().report(e)
            return
        }
        //保持宽高与配置一致
        if (inputBitmap.width != inputBean.width || inputBitmap.height != inputBean.height) {
            val bitmap =
                Bitmap.createScaledBitmap(inputBitmap, inputBean.width, inputBean.height, false)
            if (inputBitmap != bitmap) {
                recycleBitmap(inputBitmap)
            }
            inputBitmap = bitmap
        }

        try {
            FileOutputStream(targetFile).use { fos ->
                //加Mask
                if (!skipMask && !inputBean.mask.isNullOrEmpty()) {
                    val maskFile = File(resolvePath(inputBean.mask)!!)
                    val maskBitmap = decodeFile(context, maskFile)
                    if (maskBitmap == null) { //导入图片失败
                        val e = VideoEditException(
                            context.getString(R.string.video_editor_mask_image_invalid),
                            "Mask Image is invalid!${maskFile.absolutePath}"
                        )
                        listener.onError(inputComponent, e, null)
                        ServiceLocator.getInstance().getExceptionReporter().report(e)
                        return
                    }
                    //抠掉原图的透明区域
                    val outputBitmap = cutOutMask(inputBitmap, maskBitmap)
                    if (maskBitmap != outputBitmap) {
                        recycleBitmap(maskBitmap)
                    }
                    if (inputBitmap != outputBitmap) {
                        recycleBitmap(inputBitmap)
                    }
                    inputBitmap = outputBitmap
                }
                //写文件
                if (".png".equals(inputBean.pathExtension(), ignoreCase = true)) {
                    inputBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                } else {
                    inputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }
                fos.flush()
                //指定目标文件
                modificationCollector.addFileModification(targetFile, targetFile)
            }
            // The effects below use the in-memory bitmap (scaled and possibly masked), not the
            // file just written. Both the segment mask and the cat/dog mask write to the same
            // `<name>_mask.png` path, so when both flags are set, the cat/dog mask is the file
            // left on disk.
            if (inputBean.needSegmentMask) {
                //replace bgMask
                replaceSegmentMask(modificationCollector, inputBitmap!!, targetFile)
            }

            if (inputBean.needCatDogMask) {
                replaceCatDogMask(modificationCollector, inputBitmap!!, targetFile)
            }
            //1. replace hair img
            if (!inputBean.hair.isNullOrEmpty()) {
                replaceHair(
                    modificationCollector,
                    inputBitmap!!,
                    resolvePath(inputBean.hair)!!
                )
            }
            //2. replace sky img
            if (!inputBean.sky.isNullOrEmpty()) {
                replaceSky(
                    modificationCollector,
                    inputBitmap!!,
                    resolvePath(inputBean.sky)!!
                )
            }
            //3. replace clothes img
            if (!inputBean.clothes.isNullOrEmpty()) {
                replaceClothes(
                    modificationCollector,
                    inputBitmap!!,
                    resolvePath(inputBean.clothes)!!
                )
            }
            //4. replace comic img
            if (!inputBean.comic.isNullOrEmpty()) {
                replaceComic(
                    modificationCollector,
                    inputBitmap!!,
                    resolvePath(inputBean.comic)!!
                )
            }
            //5. replace cartoon img
            if (!inputBean.cartoon.isNullOrEmpty()) {
                replaceCartoon(
                    modificationCollector,
                    inputBitmap!!,
                    resolvePath(inputBean.cartoon)!!
                )
            }
            // 到此本地资源处理完毕
            finish()
            // The bitmap is recycled only after every effect has used it. The helpers never
            // recycle it themselves, because each checks identity against `inputBitmap` first.
            recycleBitmap(inputBitmap)
        } catch (e: Exception) {
            LogFacade.fatalTag(TAG, "handleBySelf Failed")
            ServiceLocator.getInstance().getExceptionReporter().report(e)
            listener.onError(
                inputComponent,
                VideoEditException(context.getString(R.string.video_editor_copy_image_fail), e),
                null
            )
        }
    }

    /**
     * 使用Mask抠出原图指定的区域
     */
    fun cutOutMask(sourceBitmap: Bitmap, maskBitmap: Bitmap): Bitmap {
        // Draws the source opaque, then draws the mask with `DST_OUT`. Each destination alpha is
        // multiplied by one minus the mask alpha. A mask pixel with alpha 255 makes the result
        // fully transparent, alpha 0 keeps the source pixel, and alpha 128 leaves about half. The
        // mask is drawn unscaled at the origin, so any source area the mask does not cover stays
        // unchanged.
        val paint = Paint()
        paint.isAntiAlias = true
        val resultBitmap =
            Bitmap.createBitmap(sourceBitmap.width, sourceBitmap.height, Bitmap.Config.ARGB_8888)
        val mCanvas = Canvas(resultBitmap)
        mCanvas.drawBitmap(sourceBitmap, 0f, 0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        mCanvas.drawBitmap(maskBitmap, 0f, 0f, paint)
        return resultBitmap
    }

    /**
     * 替换动画效果
     */
    fun replaceCartoon(
        collector: ModificationCollector,
        inputBitmap: Bitmap,
        targetPath: String
    ) {
        // The service returns a result object holding a code, a bitmap and a message. A null
        // result is only logged. A non-zero code or a missing bitmap shows a toast, posted to the
        // main handler because this method runs on the caller's thread.
        val result = ServiceLocator.getInstance().getImageEffectService().fetchCartoon(inputBitmap)
        if (result == null) {
            LogFacade.fatalTag(TAG, "replaceCartoonFile fetchCartoon = null")
            return
        }
        val outImg = result.bitmap
        if (result.code != 0 || outImg == null) {
            ThreadUtils.getMainHandler().post { showToast(result) }
            LogFacade.fatalTag(TAG, "replaceCartoonFile fetchCartoon = null")
            return
        }

        try {
            FileUtil2.createParentDir(targetPath) //新建文件夹
            FileOutputStream(targetPath).use { fileOutputStream ->
                if (targetPath.lowercase(Locale.US).contains(".png")) {
                    outImg.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                } else {
                    outImg.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                }
            }
            //设置影响信息
            collector.addPathModification(targetPath, targetPath)
        } catch (e: Exception) {
            // Write failures here are only debug-logged, not reported, and the path is then not
            // registered.
            LogFacade.debugDefault(TAG, "replaceCartoonFile failed")
        } finally {
            // The service's output is owned here and recycled. The input belongs to `process` and
            // is skipped if the service returned the same instance.
            if (outImg != inputBitmap) {
                recycleBitmap(outImg)
            }
        }
    }

    /**
     * 替换抠出猫狗Mask
     */
    fun replaceCatDogMask(
        collector: ModificationCollector,
        inputBitmap: Bitmap,
        originalFile: File
    ) {
        // Writes the mask next to the main image as a PNG named `<base>_mask.png`, for example
        // `face.jpg` becomes `face_mask.png`. It is registered as a `File`, unlike the path-based
        // effects.
        val maskBitmap = ServiceLocator.getInstance().getImageEffectService().fetchCatDogMask(inputBitmap, false)
        if (maskBitmap == null) {
            LogFacade.fatalTag(TAG, "replaceCatDogMask fetchCatDogMask = null")
            return
        }
        val targetFileName = originalFile.nameWithoutExtension + "_mask.png"
        val targetFile = File(originalFile.parentFile, targetFileName)
        try {
            FileUtil2.mkdirs(targetFile.parentFile)
            FileOutputStream(targetFile).use { fileOutputStream ->
                maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            }
            //设置影响信息
            collector.addFileModification(targetFile, targetFile)
        } catch (e: Exception) {
            // Errors are logged with their cause and reported. The main flow continues either way.
            LogFacade.errorTagWithCause(TAG, "replaceCatDogMask failed", e)
            ServiceLocator.getInstance().getExceptionReporter().report(e)
        } finally {
            if (maskBitmap != inputBitmap) {
                recycleBitmap(maskBitmap)
            }
        }
    }

    /**
     * 替换衣服效果
     */
    fun replaceClothes(
        collector: ModificationCollector,
        inputBitmap: Bitmap,
        targetPath: String
    ) {
        // Always encodes PNG at the configured target, whatever that path's extension is.
        val maskBitmap = ServiceLocator.getInstance().getImageEffectService().fetchClothes(inputBitmap)
        if (maskBitmap == null) {
            LogFacade.fatalTag(TAG, "replaceClothesFile fetchClothes = null")
            return
        }
        try {
            FileUtil2.createParentDir(targetPath) //新建文件夹
            FileOutputStream(targetPath).use { fileOutputStream ->
                maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            }
            //设置影响信息
            collector.addPathModification(targetPath, targetPath)
        } catch (e: Exception) {
            LogFacade.errorTagWithCause(TAG, "replaceClothesFile failed", e)
            ServiceLocator.getInstance().getExceptionReporter().report(e)
        } finally {
            if (maskBitmap != inputBitmap) {
                recycleBitmap(maskBitmap)
            }
        }
    }

    /**
     * 漫画效果
     */
    fun replaceComic(
        collector: ModificationCollector,
        inputBitmap: Bitmap,
        targetPath: String
    ) {
        // The output format follows the path text, as in `replaceCartoon`. Unlike the other
        // helpers, the path is registered inside the `use` block, before the stream is closed.
        val outImg = ServiceLocator.getInstance().getImageEffectService().fetchComic(inputBitmap)
        if (outImg == null) {
            LogFacade.fatalTag(TAG, "replaceComicFile fetchComic = null")
            return
        }

        try {
            FileUtil2.createParentDir(targetPath) //新建文件夹
            FileOutputStream(targetPath).use { fileOutputStream ->
                if (targetPath.lowercase(Locale.US).contains(".png")) {
                    outImg.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                } else {
                    outImg.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                }
                //设置影响信息
                collector.addPathModification(targetPath, targetPath)
            }
        } catch (e: Exception) {
            // Only debug-logged, so a failed comic write leaves no report.
            LogFacade.debugDefault(TAG, "replaceComicFile failed")
        } finally {
            if (outImg != inputBitmap) {
                recycleBitmap(outImg)
            }
        }
    }

    /**
     * 替换发型效果
     */
    fun replaceHair(
        collector: ModificationCollector,
        inputBitmap: Bitmap,
        targetPath: String
    ) {
        // Same pattern as `replaceClothes`: fetch a bitmap, write it as PNG to the resolved hair
        // path, register the path, and recycle the output unless it is the input instance.
        val maskBitmap = ServiceLocator.getInstance().getImageEffectService().fetchHair(inputBitmap)
        if (maskBitmap == null) {
            LogFacade.fatalTag(TAG, "replaceHairFile fetchHair = null")
            return
        }
        try {
            FileUtil2.createParentDir(targetPath) //新建文件夹
            FileOutputStream(targetPath).use { fileOutputStream ->
                maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            }
            //设置影响信息
            collector.addPathModification(targetPath, targetPath)
        } catch (e: Exception) {
            LogFacade.errorTagWithCause(TAG, "replaceHairFile failed", e)
            ServiceLocator.getInstance().getExceptionReporter().report(e)
        } finally {
            if (maskBitmap != inputBitmap) {
                recycleBitmap(maskBitmap)
            }
        }
    }
    /**
     * 替换分割Mask
     */
    fun replaceSegmentMask(
        collector: ModificationCollector,
        inputBitmap: Bitmap,
        originalFile: File
    ) {
        // Writes the segmentation mask to `<base>_mask.png` beside the main image, the same path
        // `replaceCatDogMask` uses. Because `process` calls this one first, a later cat/dog mask
        // overwrites it.
        val bgMask = ServiceLocator.getInstance().getImageEffectService().fetchSegmentMask(inputBitmap, false)
        if (bgMask == null) {
            LogFacade.fatalTag(TAG, "replaceSegmentMask fetchSegmentMask = null")
            return
        }
        val targetFileName = originalFile.nameWithoutExtension + "_mask.png"
        val targetFile = File(originalFile.parentFile, targetFileName)
        try {
            FileUtil2.mkdirs(targetFile.parentFile)
            FileOutputStream(targetFile).use { fileOutputStream ->
                bgMask.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            }
            //设置影响信息
            collector.addFileModification(targetFile, targetFile)
        } catch (e: Exception) {
            LogFacade.errorTagWithCause(TAG, "replaceSegmentMask failed", e)
            ServiceLocator.getInstance().getExceptionReporter().report(e)
        } finally {
            if (bgMask != inputBitmap) {
                recycleBitmap(bgMask)
            }
        }
    }

    /**
     * 替换天空效果
     */
    fun replaceSky(
        collector: ModificationCollector,
        inputBitmap: Bitmap,
        targetPath: String
    ) {
        // Same pattern as the hair and clothes helpers, writing the sky result as PNG to the
        // resolved sky path.
        val maskBitmap = ServiceLocator.getInstance().getImageEffectService().fetchSky(inputBitmap)
        if (maskBitmap == null) {
            LogFacade.fatalTag(TAG, "replaceSkyFile fetchSky = null")
            return
        }
        try {
            FileUtil2.createParentDir(targetPath) //新建文件夹
            FileOutputStream(targetPath).use { fileOutputStream ->
                maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            }
            //设置影响信息
            collector.addPathModification(targetPath, targetPath)
        } catch (e: Exception) {
            LogFacade.errorTagWithCause(TAG, "replaceSkyFile failed", e)
            ServiceLocator.getInstance().getExceptionReporter().report(e)
        } finally {
            if (maskBitmap != inputBitmap) {
                recycleBitmap(maskBitmap)
            }
        }
    }

    companion object {
        private const val TAG = "InputImageHandler"

        /**
         * Builds the toast text as the message followed by the code in parentheses. For example,
         * message "busy" with code 3 shows "busy(3)".
         */
        fun showToast(it: ImageEffectService.CartoonResult) {
            ServiceLocator.getInstance().getToastService().showToast(it.message + "(" + it.code + ")")
        }
    }
}
