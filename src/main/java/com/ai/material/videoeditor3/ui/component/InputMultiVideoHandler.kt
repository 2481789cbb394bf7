/*
 * Turns each user-picked clip or image in a multi-input component into a Modification that maps a
 * template resource path to the user's file, and passes it to the collector. process pairs the
 * bean's multiPath entries with the component's videoList by index. Videos are passed through with
 * their own trim times and sizes. Images go to collectImage, which uses the file as is when its
 * pixel size already equals the requested output size, and otherwise writes a scaled copy beside
 * the resource. Every path through process ends with finish().
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.ai.material.videoeditor3.ui.collector.Modification
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.ai.material.videoeditor3.ui.component.bean.VideoData
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputMultiBean
import com.yy.bi.videoeditor.utils.VeImageAutoScaleUtils
import app.log2.LogFacade
import java.io.File

class InputMultiVideoHandler(private val appContext: Context
                             , private val resourceRoot: String
) : ChainedComponentHandler<InputMultiVideoComponent>() {

    /**
     * Reads only the image header, so outWidth/outHeight are filled without loading pixel data
     * into memory.
     */
    fun decodeImageBounds(path: String): BitmapFactory.Options = BitmapFactory.Options().also { options ->
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
    }

    /**
     * Joins a template-relative path onto resourceRoot; callers apply !! to the result, so a path
     * that does not resolve throws.
     */
    fun resolveResourcePath(path: String?): String? {
        return VideoEditOptions.getResAbsolutePath(resourceRoot, path)
    }

    override fun process(inputComponent: InputMultiVideoComponent, listener: ComponentListener, modificationCollector: ModificationCollector) {
        val inputBean = inputComponent.inputBean
        val multiData = inputComponent.videoList
        // With nothing selected, the handler finishes at once and adds no modification.
        if (multiData.isEmpty()) {
            finish()
            return
        }
        // Only indices present in both lists are handled; extra template slots or extra user items
        // are ignored, e.g. 3 slots with 2 picks yields 2 modifications.
        for (index in 0 until inputBean.multiPath.size) {
            if (index < multiData.size) {
                val bean = inputBean.multiPath[index]
                val data = multiData[index]
                // Video clips keep their crop window and sizes from VideoData, so no file is
                // written here.
                if (data.isVideo) {
                    val modification = Modification(
                            resolveResourcePath(bean.path)!!,
                            data.filepath
                    )
                    modification.startTimeMs = data.startTimeMs
                    modification.endTimeMs = data.endTimeMs
                    modification.srcWidth = data.srcWidth
                    modification.srcHeight = data.srcHeight
                    modification.outputWidth = data.outputWidth
                    modification.outputHeight = data.outputHeight
                    modification.clipRect = data.clipRect?.toRect()
                    modificationCollector.addModification(modification)
                } else {
                    collectImage(data, bean, modificationCollector)
                }
            }
        }
        finish()
    }

    /**
     * Never throws outward: exceptions from either attempt are logged and reported, and the item
     * is then skipped or handled by the scaling attempt.
     */
    fun collectImage(
            data: VideoData,
            bean: InputMultiBean,
            modificationCollector: ModificationCollector
    ) {
        try {
            val options = decodeImageBounds(data.filepath)
            // An exact size match, e.g. a 720x1280 file for a 720x1280 output, lets the original
            // file be used without a copy.
            if (options.outWidth == data.outputWidth && options.outHeight == data.outputHeight) {
                val modification = Modification(
                        resolveResourcePath(bean.path)!!,
                        data.filepath
                )
                modification.startTimeMs = 0
                // Still images have no timeline of their own, so they are shown from 0 for the
                // slot's maxLength.
                modification.endTimeMs = bean.maxLength.toLong()
                modification.srcWidth = options.outWidth
                modification.srcHeight = options.outHeight
                modification.outputWidth = data.outputWidth
                modification.outputHeight = data.outputHeight
                modification.clipRect = data.clipRect?.toRect()
                modificationCollector.addModification(modification)
                return
            }
        } catch (e: Exception) {
            LogFacade.errorWithCause(TAG, "getImageSize failed.", e)
            ServiceLocator.getInstance().getExceptionReporter().report(e)
        }
        // Image size differs from the required output: scale it into a file next to the resource
        try {
            val inputFile = File(data.filepath)
            val oldFile = File(resolveResourcePath(bean.path)!!)
            // The copy sits in the resource's folder and is named after the resource plus the
            // input's extension, e.g. resource bg.png and input photo.jpg give bg.png.jpg.
            val newFile = File(oldFile.parentFile, oldFile.name
                    + "."
                    + inputFile.extension)
            VeImageAutoScaleUtils.scaleToFile(Uri.fromFile(File(data.filepath)), newFile, data.outputWidth, data.outputHeight, VeImageAutoScaleUtils.getFillMode(bean.autoScaleType))
            val modification = Modification(oldFile.absolutePath, newFile.absolutePath)
            modification.startTimeMs = 0
            modification.endTimeMs = bean.maxLength.toLong()
            // The source size is the output size because the scaled file was produced at exactly
            // that size.
            modification.srcWidth = data.outputWidth
            modification.srcHeight = data.outputHeight
            modification.outputWidth = data.outputWidth
            modification.outputHeight = data.outputHeight
            modification.clipRect = data.clipRect?.toRect()
            modificationCollector.addModification(modification)
        } catch (e: Exception) {
            LogFacade.errorWithCause(TAG, "scale image failed.", e)
            ServiceLocator.getInstance().getExceptionReporter().report(e)
        }
    }

    companion object {
        private const val TAG = "InputMultiVideoHandler"
    }
}
