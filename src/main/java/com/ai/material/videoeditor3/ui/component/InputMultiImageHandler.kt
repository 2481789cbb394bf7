/*
 * Turns each picked image of a multi-image input component into the files a template expects. It
 * scales the source into the slot's path, optionally adds face landmarks, a segmentation mask, and
 * comic and cartoon renders, and reports every written file to the modification collector. process
 * walks the slots in order and skips slots whose server param already holds the same URI and size,
 * or whose output still matches sourceSignatures. Within one call, a slot with the same URI and
 * width/height as an earlier slot fully processed in that call copies that slot's outputs instead
 * of regenerating them. Per-slot errors go to the listener and the loop continues; finish runs
 * once at the end.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import android.text.TextUtils
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.UrlStringUtils
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ImageEffectService
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.utils.FileUtil2
import com.yy.bi.videoeditor.utils.VeImageAutoScaleUtils
import com.yy.bi.videoeditor.utils.recycleBitmap
import app.log2.LogFacade
import tv.athena.util.RuntimeInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

/**
 * Runs as one ChainedComponentHandler for InputMultiImageComponent; resourcePath is the base that
 * resolvePath joins to every relative path in the beans.
 */
class InputMultiImageHandler(
    private val context: Context,
    private val resourcePath: String
) : ChainedComponentHandler<InputMultiImageComponent>() {
    companion object {
        /**
         * Builds the toast text as message followed by the code in parentheses, so code 3 with
         * message "busy" shows "busy(3)"; replaceCartoon posts it to the main handler.
         */
        fun showResultMessage(result: ImageEffectService.CartoonResult) {
            ServiceLocator.getInstance().getToastService().showToast("${result.message}(${result.code})")
        }
    }

    // Maps "<uri>_--_<size>" of a source to "<path>_--_<length>" of the file produced from it.
    private val sourceSignatures = HashMap<String, String>()

    private fun recordSignature(uri: Uri, file: File?) {
        val len = getUriSize(uri)
        if (len <= 0 || file == null || !file.exists() || file.length() <= 0) {
            return
        }

        val sourceSignature = "${uri}_--_$len"
        val resultSignature = "${file.absolutePath}_--_${file.length()}"
        sourceSignatures[sourceSignature] = resultSignature
    }

    /**
     * Returns true only when the first param of the first AI task already holds this URI's string
     * and the same size, which makes process skip the slot entirely. A null uri or bean, an
     * unknown size (0), or any missing link in that chain returns false and leaves the params
     * untouched.
     */
    private fun updateInputParam(uri: Uri?, imageBean: InputMultiBean?): Boolean {
        if (uri == null) {
            return false
        }
        if (imageBean == null) {
            return false
        }
        val nLen = getUriSize(uri)
        if (nLen > 0
            && imageBean.aiTasks != null
            && imageBean.aiTasks.size > 0
            && imageBean.aiTasks.get(0) != null
            && imageBean.aiTasks.get(0).serverInputCfg != null
            && imageBean.aiTasks.get(0).serverInputCfg.params != null
            && imageBean.aiTasks.get(0).serverInputCfg.params.size > 0
        ) {

            val params = imageBean.aiTasks.get(0).serverInputCfg.params
            if (params != null) {
                val foundInputFile =
                    uri.toString() == params.get(0).inputFilePath && nLen == params.get(0).inputFileSize
                // The param is overwritten with the current URI and size even when it did not
                // match, so the next call with the same source will match and skip unless the
                // slot's processing fails, which clears the recorded size again.
                params.get(0).inputFileSize = nLen
                params.get(0).inputFilePath = uri.toString()
                // hadLoaded always mirrors the returned match result.
                params.get(0).hadLoaded = foundInputFile
                return foundInputFile
            }
        }
        return false
    }

    /**
     * Returns true, meaning regenerate, when the source size is unknown, the output is missing or
     * empty, nothing was recorded for this URI and size, or the output's path or length differs
     * from the record. The map lives only in this instance, so a new handler sees every slot as
     * changed unless updateInputParam skipped it.
     */
    private fun isChanged(uri: Uri, file: File?): Boolean {
        val len = getUriSize(uri)
        if (len <= 0 || file == null || !file.exists() || file.length() <= 0) {
            return true
        }

        val sourceSignature = "${uri}_--_$len"
        val cachedResult = sourceSignatures[sourceSignature] ?: return true
        val newResultSignature = "${file.absolutePath}_--_${file.length()}"

        return newResultSignature != cachedResult
    }

    /**
     * Returns false for a null argument or an IOException; any other exception propagates to the
     * caller, which in process is the per-slot catch.
     */
    private fun copyFile(sourceFile: File?, destFile: File?): Boolean {
        if (sourceFile == null) {
            return false
        }
        if (destFile == null) {
            return false
        }

        var result: Boolean = false
        try {
            result = FileUtil2.copyFile(sourceFile, destFile)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return result
    }

    private fun copyFilePath(sourcePath: String?, destFilePath: String?): Boolean {
        if (sourcePath == null) {
            return false
        }
        if (destFilePath == null) {
            return false
        }

        var result: Boolean = false
        try {
            result = FileUtil2.copyFileByPath(sourcePath, destFilePath)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * The landmark file sits next to the image and is named by hashing the image's absolute path
     * plus ".landmark", so each image path maps to its own file; returns null when the image is
     * missing.
     */
    private fun getLandmarkFile(imageFile: File?): File? {
        if (imageFile == null || !imageFile.exists()) {
            return null
        }
        val landmarkFilePath =
            (imageFile.parentFile!!.absolutePath + File.separator + UrlStringUtils.toHash(
                imageFile.absolutePath
            ) + ".landmark")
        return File(landmarkFilePath)
    }

    /**
     * For a file URI, the on-disk size is used when positive; otherwise, and for other schemes,
     * the SIZE column of the first row from the content resolver is read. No cursor, no row, or
     * any exception yields 0, which every caller treats as an unknown size.
     */
    private fun getUriSize(uri: Uri): Long {
        if ("file" == uri.scheme) {
            val fileSize: Long = FileUtil2.getFileSize(uri.path)
            if (fileSize > 0) {
                return fileSize
            }
        }
        val contentResolver: ContentResolver =
            RuntimeInfo.appContext.contentResolver
        try {
            val projection =
                arrayOf(OpenableColumns.SIZE)
            val cursor: Cursor? =
                contentResolver.query(uri, projection, null, null, null)
            cursor?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }

        return 0
    }

    /**
     * Joins resourcePath with a bean path; callers apply !! to the result where a path is
     * required.
     */
    private fun resolvePath(path: String?): String? {
        return VideoEditOptions.getResAbsolutePath(
            resourcePath,
            path
        )
    }

    /**
     * Cuts the name at its first dot, so "photo.v2.jpg" gives "photo_mask.png". A name with no
     * dot, or starting with a dot, is kept whole: "img" gives "img_mask.png" and ".jpg" gives
     * ".jpg_mask.png".
     */
    private fun getMaskFile(imageFile: File): File {
        val name = imageFile.name
        val i = name.indexOf(".")
        val dotName = if (i > 0) {
            name.substring(0, i)
        } else {
            name
        }
        val maskName = "${dotName}_mask.png"
        return File(imageFile.parentFile, maskName)
    }

    override fun process(
        inputComponent: InputMultiImageComponent,
        listener: ComponentListener,
        modificationCollector: ModificationCollector
    ) {
        val inputBean = inputComponent.inputBean
        val resultImages = inputComponent.getResultList()
        // With no result list, no files are touched and the handler finishes at once.
        if (resultImages == null) {
            finish()
            return
        }
        // One flag per slot, set only after that slot finishes without an exception in this call.
        // The duplicate search trusts only flagged slots, so skipped or failed slots are never
        // copied from.
        val usedResultImages = ArrayList<Boolean>(inputBean.multiPath.size)
        for (inputMultiBean in inputBean.multiPath) {
            usedResultImages.add(false)
        }

        for (i in inputBean.multiPath.indices) {
            // Slots beyond the number of results are left as they are. With 3 slots and 2 results,
            // slot 2 is untouched, and i % resultImages.size is always just i here.
            if (i >= resultImages.size) {
                break
            }
            val imageBean = inputBean.multiPath[i] as InputMultiBean
            val uri = resultImages[i % resultImages.size].uri
            val file = File(resolvePath(imageBean.path)!!)
            if (updateInputParam(uri, imageBean)) {
                continue
            }
            // The old output is deleted before rescaling, so a failure further on leaves no stale
            // image at the slot path.
            if (isChanged(uri, file)) {
                FileUtil2.deleteFile(file)
                // Target size is the slot's width and height only when autoScaleFit is set;
                // otherwise 0 is passed to scaleToFile.
                val width = if (imageBean.autoScaleFit) imageBean.width.toFloat() else 0f
                val height = if (imageBean.autoScaleFit) imageBean.height.toFloat() else 0f
                try {
                    var duplicatePath: String? = null
                    var duplicateComicPath: String? = null
                    var duplicateCartoonPath: String? = null
                    var duplicateMaskFile: File? = null
                    // The first earlier flagged slot with an equal URI and equal width and height
                    // is the copy source. Example: slots 0 and 2 both use the same URI at
                    // 720x1280; slot 2 then copies slot 0's image, comic, cartoon and mask paths.
                    for (j in 0..<i) {
                        val otherImageBean = inputBean.multiPath[j] as InputMultiBean
                        val otherUri = resultImages[j % resultImages.size].uri
                        if (!usedResultImages[j]) {
                            continue
                        }
                        if (otherUri != uri || otherImageBean.width != imageBean.width || otherImageBean.height != imageBean.height) {
                            continue
                        }
                        duplicatePath = resolvePath((inputBean.multiPath[j] as InputMultiBean).path)
                        duplicateComicPath =
                            resolvePath((inputBean.multiPath[j] as InputMultiBean).comic)
                        duplicateCartoonPath =
                            resolvePath((inputBean.multiPath[j] as InputMultiBean).cartoon)
                        duplicateMaskFile = getMaskFile(File(duplicatePath!!))
                        break
                    }
                    val scaleType: VeImageAutoScaleUtils.FILL_MODE =
                        VeImageAutoScaleUtils.getFillMode(imageBean.autoScaleType)
                    if (!TextUtils.isEmpty(duplicatePath)) {
                        // If copying the duplicate's image fails, the slot falls back to scaling
                        // from the URI itself.
                        if (!copyFilePath(duplicatePath, file.absolutePath)) {
                            VeImageAutoScaleUtils.scaleToFile(
                                uri,
                                file,
                                width.toFloat(), height.toFloat(), scaleType
                            )
                        }
                    } else {
                        VeImageAutoScaleUtils.scaleToFile(uri, file, width, height, scaleType)
                    }
                    // Landmark detection runs after the image file is written, because it reads
                    // that file from disk.
                    if (imageBean.needFace) {
                        replaceLandmark(file, modificationCollector)
                    }

                    // One decoded bitmap feeds the mask, comic and cartoon steps. If decoding
                    // fails, all three are skipped, but the file is still recorded and registered
                    // below.
                    val bitmap: Bitmap? = BitmapFactory.decodeFile(file.absolutePath)
                    if (bitmap != null) {
                        if (imageBean.needSegmentMask) {
                            LogFacade.info("InputMultiImageHandler", "start segment mask")
                            var result = false
                            // The mask is reused only when the duplicate's mask file exists and
                            // the copy succeeds; otherwise a new mask is generated from the
                            // bitmap.
                            if (duplicateMaskFile != null && duplicateMaskFile.exists()) {
                                result = copyFile(duplicateMaskFile, getMaskFile(file))
                                LogFacade.infoFormat(
                                    "InputMultiImageHandler",
                                    "re-use segment mask %s. %s",
                                    result,
                                    duplicateMaskFile.absoluteFile
                                )
                            }
                            if (!result) {
                                replaceSegmentMask(modificationCollector, bitmap, file)
                                LogFacade.infoFormat(
                                    "InputMultiImageHandler",
                                    "generate segment mask %s.",
                                    file.absoluteFile
                                )
                            }
                        }
                        if (!TextUtils.isEmpty(imageBean.comic)) {
                            LogFacade.info("InputMultiImageHandler", "start comic")
                            var result = false
                            val comicFilePath = resolvePath(imageBean.comic)
                            // duplicateComicPath is non-null only when a duplicate was found. A
                            // failed copy falls through to generating the comic.
                            if (duplicateComicPath != null) {
                                result = copyFilePath(duplicateComicPath, comicFilePath)
                                LogFacade.infoFormat(
                                    "InputMultiImageHandler",
                                    "re-use comic %s. %s",
                                    result,
                                    duplicateComicPath
                                )
                            }
                            if (!result) {
                                replaceComic(modificationCollector, bitmap, comicFilePath!!)
                                LogFacade.infoFormat(
                                    "InputMultiImageHandler",
                                    "generate comic finish %s.",
                                    comicFilePath
                                )
                            }
                        }
                        if (!TextUtils.isEmpty(imageBean.cartoon)) {
                            LogFacade.info("InputMultiImageHandler", "start cartoon")
                            var result = false
                            val cartoonFilePath = resolvePath(imageBean.cartoon)
                            // As with the comic, a failed copy falls back to generating a new
                            // cartoon.
                            if (duplicateCartoonPath != null) {
                                result = copyFilePath(duplicateCartoonPath, cartoonFilePath)
                                LogFacade.infoFormat(
                                    "InputMultiImageHandler",
                                    "re-use cartoon %s. %s",
                                    result,
                                    cartoonFilePath
                                )
                            }
                            if (!result) {
                                replaceCartoon(modificationCollector, bitmap, cartoonFilePath!!)
                                LogFacade.infoFormat(
                                    "InputMultiImageHandler",
                                    "generate cartoon finish %s.",
                                    cartoonFilePath
                                )
                            }
                        }
                        // The source bitmap is recycled only after all three effects, since each
                        // effect recycles only its own output when that output is a different
                        // object.
                        if (!bitmap.isRecycled) {
                            bitmap.recycle()
                        }
                    }
                    // The signature is recorded after every output is written, and the used flag
                    // is set last, so an exception anywhere above leaves the slot unflagged and
                    // unrecorded.
                    recordSignature(uri, file)
                    // add modification collector
                    modificationCollector.addFileModification(file, file)
                    usedResultImages[i] = true // Mark this result image as used
                } catch (t: Exception) {
                    // Clearing the recorded size guarantees updateInputParam will not match next
                    // time, so the slot is retried. The error text is the format string followed
                    // by "(1)".
                    imageBean.aiTasks?.getOrNull(0)?.serverInputCfg?.params?.getOrNull(0)?.inputFileSize = 0L
                    ServiceLocator.getInstance().getExceptionReporter().report(t)
                    val format = context.getString(R.string.video_editor_format_image_fail)
                    val errText = format + "(" + 1 + ")"
                    listener.onError(
                        inputComponent,
                        VideoEditException(errText, t),
                        null
                    )
                }
            }
        }

        // Reached after all slots, including those that failed.
        finish()
    }

    /**
     * A null result is only logged. A non-zero code or a missing bitmap shows the toast on the
     * main thread and returns.
     */
    private fun replaceCartoon(
        modificationCollector: ModificationCollector,
        bitmap: Bitmap,
        cartoonFilePath: String
    ) {
        val result: ImageEffectService.CartoonResult? =
            ServiceLocator.getInstance().getImageEffectService().fetchCartoon(bitmap)
        if (result == null) {
            LogFacade.fatal("InputMultiImageHandler", "replaceCartoonFile fetchCartoon = null")
            return
        }
        val newBitmap: Bitmap? = result.bitmap
        if ((result.code != 0) || (newBitmap == null)) {
            ThreadUtils.getMainHandler().post {
                showResultMessage(result)
            }
            LogFacade.fatal("InputMultiImageHandler", "replaceCartoonFile fetchCartoon = null")
            return
        }
        try {
            // A ".png" ending, compared case-insensitively, selects PNG; any other path is written
            // as JPEG, both at quality 100.
            val cartoonFilePathLower = cartoonFilePath.lowercase(Locale.US)

            FileOutputStream(cartoonFilePath).use { fos ->
                if (cartoonFilePathLower.endsWith(".png")) {
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                } else {
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }
            }
            // The path is registered only after a successful write; a write failure is logged and
            // swallowed, so process goes on.
            modificationCollector.addPathModification(cartoonFilePath, cartoonFilePath)
        } catch (t: Exception) {
            LogFacade.debugDefault("InputMultiImageHandler", "replaceCartoonFile failed")
        } finally {
            // The returned bitmap is freed unless it is the same object as the input, which
            // process still needs and recycles itself.
            if (newBitmap != bitmap) {
                recycleBitmap(newBitmap)
            }
        }
    }

    /**
     * Same write rules as replaceCartoon, but a null comic is only logged and no toast is shown.
     */
    private fun replaceComic(
        modificationCollector: ModificationCollector,
        bitmap: Bitmap,
        comicFilePath: String
    ) {
        val newBitmap: Bitmap? = ServiceLocator.getInstance().getImageEffectService().fetchComic(bitmap)
        if (newBitmap == null) {
            LogFacade.fatal("InputMultiImageHandler", "replaceComicFile fetchComic = null")
            return
        }
        try {
            val comicFilePathLower = comicFilePath.lowercase(Locale.US)
            FileOutputStream(comicFilePath).use { fos ->
                if (comicFilePathLower.endsWith(".png")) {
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                } else {
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }
                // Registration happens inside the use block, before the stream is closed.
                modificationCollector.addPathModification(comicFilePath, comicFilePath)
            }
        } catch (t: Exception) {
            LogFacade.debugDefault("InputMultiImageHandler", "replaceComicFile failed")
        } finally {
            if (newBitmap != bitmap) {
                recycleBitmap(newBitmap)
            }
        }
    }

    /**
     * A missing image or a failed hash-path lookup skips detection silently; exceptions are logged
     * and never thrown to process.
     */
    private fun replaceLandmark(imageFile: File?, modificationCollector: ModificationCollector) {
        if (imageFile == null) {
            return
        }
        if (!imageFile.exists()) {
            return
        }
        try {
            val landmarkFile = getLandmarkFile(imageFile)
            val landmarkFileName = landmarkFile?.absolutePath
            if (landmarkFileName != null) {

                ServiceLocator.getInstance().getImageEffectService()
                    .detectFaceAndSaveLandmarkV2(imageFile.absolutePath, landmarkFileName)

                // add modification collector
                modificationCollector.addPathModification(landmarkFileName, landmarkFileName)
            }
        } catch (t: Exception) {
            LogFacade.errorWithCause("InputMultiImageHandler", "replaceLandmarkFile failed", t)
        }
    }

    /**
     * The mask is always written as PNG at getMaskFile's path, next to the image. A null mask
     * returns without any log.
     */
    private fun replaceSegmentMask(
        modificationCollector: ModificationCollector,
        bitmap: Bitmap,
        imageFile: File
    ) {
        val newBitmap: Bitmap? = ServiceLocator.getInstance().getImageEffectService()
            .fetchSegmentMask(bitmap, false)
        if (newBitmap == null) {
            return
        }
        val maskFile = getMaskFile(imageFile)
        try {
            maskFile.outputStream().use { fos ->
                newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            modificationCollector.addFileModification(maskFile, maskFile)
        } catch (t: Exception) {
            // Write errors are logged and reported but not rethrown, so the slot still counts as
            // processed in process.
            LogFacade.errorWithCause("InputMultiImageHandler", "replaceSegmentMask failed.", t)
            ServiceLocator.getInstance().getExceptionReporter().report(t)
        } finally {
            if (newBitmap != bitmap) {
                recycleBitmap(newBitmap)
            }
        }
    }
}
