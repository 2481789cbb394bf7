/*
 * Replaces the frame images of a sequence-frame config with the user's selected media, and when
 * venus is not -1 also writes a mask image beside each frame. handle checks the selection, then
 * runs the work through ThreadUtils.execute. An .mp4 selection spreads all uri paths across the
 * frames in applyFrameSequence. Any other selection copies the first uri into a temp PNG and
 * writes it to every frame in replaceFrameImages. Masks come from fetchMaskBitmap and are named by
 * getMaskFile, and success ends with proceed handed to ThreadUtils.post.
 */
package com.yy.bi.videoeditor.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.log2.LogFacade
import com.dralavo.commonutil.thread.ThreadUtils
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.SequenceFrameCfg
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale
import tv.athena.util.common.FileUtils as FileHelper

/**
 * 用用户选择的素材替换序列帧配置中的帧图片
 */
internal class InputFrameHandler(
    ctx: Context,
    inputResPath: String
) : ChainHandler<InputFrameComponent>() {

    private val tag = "InputFrameHandler"

    /**
     * A missing selection, a blank first path or a missing sequenceFrameCfg passes straight to
     * proceed, while a null or empty uriResources list returns without calling proceed or onError.
     */
    override fun handle(inputComponent: InputFrameComponent, listener: ComponentListener?) {
        val bean = inputComponent.bean
        val paths = bean?.selectData as? List<String>
        if (paths.isNullOrEmpty()) {
            proceed(inputComponent, listener)
            return
        }
        // Only the first selected path decides the branch; the uri paths, not these strings, are
        // what get copied.
        val path = paths[0]
        if (path.isBlank()) {
            //没有自选的素材
            proceed(inputComponent, listener)
            return
        }
        val sfc = inputComponent.bean?.sequenceFrameCfg
        if (sfc == null) {
            proceed(inputComponent, listener)
            return
        }

        val uriResources = inputComponent.uriResources ?: return
        if (uriResources.isEmpty()) {
            return
        }
        // The type is chosen only by the .mp4 suffix of the first selection, so 'clip.MP4' goes to
        // the video branch while 'photo.jpg' or 'clip.mov' go to the image branch.
        if (isVideoFile(path)) {
            // Uris with a null path are dropped, so srcPaths can be shorter than uriResources.
            val srcPaths = uriResources.mapNotNull {
                it.uri.path
            }
            ThreadUtils.execute {
                applyFrameSequence(inputComponent, sfc, srcPaths, listener)
            }
        } else {
            //deal the image
            ThreadUtils.execute {
                // Only the first uri is used; if its path is null nothing runs and the listener is
                // never called.
                uriResources[0].uri?.path?.let {
                    prepareSourceFile(it, inputComponent, sfc, listener)
                }
            }
        }
    }

    /**
     * Copies the selection into a temp file under resPath (see getOutputFile), writes the frames
     * from that copy, then continues the chain.
     */
    private fun prepareSourceFile(
        source: String,
        inputComponent: InputFrameComponent,
        sfc: SequenceFrameCfg,
        listener: ComponentListener?) {
        val imgFile = getOutputFile(source, inputComponent)
        val result = FileHelper.copy(source, imgFile.absolutePath)
        // If the copy or the replacement fails, the listener gets onError instead of proceed.
        if (result) {
            try {
                replaceFrameImages(imgFile, inputComponent, sfc)
                finishOnWorker(inputComponent, listener)
            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onError(inputComponent, VideoEditException("replace frame fail", e))
            }
        } else {
            listener?.onError(inputComponent, VideoEditException("copy image fail", "copy $source fail"))
        }
    }

    /**
     * Does not call proceed directly but hands it to ThreadUtils.post, so work started inside
     * ThreadUtils.execute continues the chain through that queue.
     */
    private fun finishOnWorker(
        inputComponent:
        InputFrameComponent,
        listener: ComponentListener?
    ) {
        ThreadUtils.post { proceed(inputComponent, listener) }
    }

    /**
     * Each frame i takes srcPaths[i % srcPaths.size], cycling the sources; for example, 5 frames
     * and 2 sources give sources 0,1,0,1,0.
     */
    private fun applyFrameSequence(
        component: InputFrameComponent,
        sequenceFrameCfg: SequenceFrameCfg,
        srcPaths: List<String>,
        listener: ComponentListener?) {
        val frames = sequenceFrameCfg.framePathList
        if (frames.isNullOrEmpty()) {
            finishOnWorker(component, listener)
            return
        }
        // A venus of -1 means plain file copies with no masks, and an empty source path leaves
        // that frame untouched.
        if (sequenceFrameCfg.venus == -1) {
            for (i in frames.indices) {
                val inputPath = frames[i]
                val m = VideoEditOptions.getResAbsolutePath(component.resPath, inputPath)
                val srcPath = srcPaths[i % srcPaths.size]
                if (srcPath.isNotEmpty()) {
                    FileHelper.copy(srcPath, m)
                }
            }
            //进行序列帧替换操作
        } else {
            // Each frame is decoded from its source, then re-encoded at quality 100: as PNG if the
            // frame path ends with .png, and as JPEG otherwise. It then gets a mask.
            for (i in frames.indices) {
                val dstPath = frames[i]
                val srcPath = srcPaths[i % srcPaths.size]
                // An empty frame path or an unopened stream ends the whole pass early via
                // finishOnWorker, so later frames are not written.
                if (dstPath.isEmpty()) {
                    finishOnWorker(component, listener)
                    return
                }
                LogFacade.debugDefault(tag, "src:$srcPath,dst:$dstPath")
                val inputStream = component.host.activity?.contentResolver?.openInputStream(Uri.fromFile(File(srcPath)))
                if (inputStream == null) {
                    finishOnWorker(component, listener)
                    return
                }
                val bitmap = BitmapFactory.decodeStream(inputStream)
                // A decode failure or a null mask only breaks the loop; the trailing
                // finishOnWorker still runs, so the chain continues with the frames written so
                // far.
                if (bitmap == null) {
                    closeQuietly(inputStream)
                    break
                }
                val m = VideoEditOptions.getResAbsolutePath(component.resPath, dstPath)
                val fo = FileOutputStream(m)
                if (dstPath.endsWith(".png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo)
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo)
                }
                try {
                    fo.flush()
                    fo.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The mask is computed from the decoded frame before that bitmap is recycled;
                // after recycling, bitmap must not be used.
                val maskBitmap = fetchMaskBitmap(sequenceFrameCfg.venus, bitmap)
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
                if (maskBitmap == null) {
                    closeQuietly(inputStream)
                    break
                }
                // The mask goes beside the frame as <name>_mask.png and is always PNG, whatever
                // the frame's format.
                val maskPath = VideoEditOptions.getResAbsolutePath(component.resPath, getMaskFile(File(dstPath)).absolutePath)
                val maskOut = FileOutputStream(maskPath)
                maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, maskOut)
                try {
                    inputStream.close()
                    maskOut.close()
                    inputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (!maskBitmap.isRecycled) {
                    maskBitmap.recycle()
                }
            }
        }
        finishOnWorker(component, listener)
    }

    /**
     * A case-insensitive suffix check using Locale.US; null and any extension other than .mp4
     * count as images.
     */
    private fun isVideoFile(selection: String?): Boolean {
        if (selection == null) {
            return false
        }
        val last = selection.lowercase(Locale.US).endsWith(".mp4")
        return last
    }

    /**
     * Writes one image into every frame path, decoding it once and computing a single mask shared
     * by all frames. A null or empty frame list does nothing.
     */
    private fun replaceFrameImages(localImg: File,
                                   component: InputFrameComponent,
                                   headFrameCfg: SequenceFrameCfg) {
        headFrameCfg.framePathList?.let { list ->
            if (list.isEmpty()) {
                return
            }
            // A venus of -1 copies the file bytes unchanged to each resolved frame path, with no
            // masks.
            if (headFrameCfg.venus == -1) {
                //直接拷贝到序列帧的 frames
                list.forEach {
                    val outputPath = VideoEditOptions.getResAbsolutePath(component.resPath, it)
                    if (outputPath != null && !outputPath.isNullOrEmpty()) {
                        FileHelper.copy(localImg.absolutePath, outputPath)
                    }
                }
            } else {
                val inputStream = component.host.activity?.contentResolver?.openInputStream(Uri.fromFile(localImg)) ?: return
                val srcBitmap = BitmapFactory.decodeStream(inputStream)
                if (srcBitmap == null) {
                    closeQuietly(inputStream)
                    return
                }
                var bitmap = srcBitmap
                // localImg comes from getOutputFile, which always ends in .png, so the PNG branch
                // is taken here. A write failure on one frame is reported, and the loop moves on
                // to the next frame.
                list.forEach {
                    val m = VideoEditOptions.getResAbsolutePath(component.resPath, it)
                    var fo: FileOutputStream? = null
                    try {
                        fo = FileOutputStream(m)
                        if (localImg.absolutePath.endsWith(".png")) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo)
                        } else {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo)
                        }
                        fo.flush()
                        fo.close()
                    } catch (e: Exception) {
                        LogFacade.debugDefault(tag, "img Replace failed")
                        ServiceLocator.getInstance().exceptionReporter.report(e)
                    }
                }
                // bitmap is the same object as srcBitmap, so the mask must be fetched before
                // srcBitmap is recycled below.
                val dstBitmap = fetchMaskBitmap(headFrameCfg.venus, bitmap)
                if (!srcBitmap.isRecycled) {
                    srcBitmap.recycle()
                }
                // Without a mask the frames stay written, but no _mask.png files are produced.
                if (dstBitmap == null) {
                    closeQuietly(inputStream)
                    return
                }
                val resultBitmap = dstBitmap
                list.forEach {
                    try {
                        val m = VideoEditOptions.getResAbsolutePath(component.resPath, getMaskFile(File(it)).absolutePath)
                        val fo = FileOutputStream(m)
                        resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fo)
                        fo.flush()
                        fo.close()
                    } catch (e: Exception) {
                        LogFacade.debugDefault(tag, "replaceHairFile failed")
                        ServiceLocator.getInstance().exceptionReporter.report(e)
                    }
                }
                //释放dstBitmap
                closeQuietly(inputStream)
                if (!resultBitmap.isRecycled) {
                    resultBitmap.recycle()
                }
            }


        }
    }

    /**
     * Maps venus 1 to 4 to the segment, hair, sky and clothes masks from imageEffectService. Any
     * other value, including 0, yields null, which callers treat as the end of mask output.
     */
    private fun fetchMaskBitmap(venus: Int, bitmap: Bitmap): Bitmap? {
        return when (venus) {
            1 -> ServiceLocator.getInstance().imageEffectService.fetchSegmentMask(bitmap, false)
            2 -> ServiceLocator.getInstance().imageEffectService.fetchHair(bitmap, false)
            3 -> ServiceLocator.getInstance().imageEffectService.fetchSky(bitmap, false)
            4 -> ServiceLocator.getInstance().imageEffectService.fetchClothes(bitmap, false)
            else -> null
        }
    }

    /**
     * Accepts null and logs and swallows any exception from close.
     */
    private fun closeQuietly(closeable: InputStream?) {
        closeable ?: return
        try {
            closeable.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Strips the last extension unless the dot is the first character, then appends _mask.png in
     * the same directory; for example, dir/f01.jpg becomes dir/f01_mask.png and .hidden becomes
     * .hidden_mask.png.
     */
    private fun getMaskFile(img: File): File {
        var name = img.name
        var index = name.lastIndexOf(".")
        if (index > 0) {
            name = name.substring(0, index)
        }
        name += "_mask.png"
        return File(img.parentFile, name)
    }

    /**
     * Builds a temp PNG name under resPath from the truncated component size and the source's base
     * name. For example, /sdcard/a.jpg with width 720.9 and height 1280 gives
     * /tmp_img_abc_ttt_720_1280a.png resolved against resPath. Only the name changes to .png; the
     * bytes are copied unchanged.
     */
    private fun getOutputFile(input: String, component: InputFrameComponent): File {
        val inputFile = File(input)
        var name = inputFile.name
        var index = name.lastIndexOf(".")
        if (index > 0) {
            name = name.substring(0, index)
        }
        name += ".png"
        return File(
            VideoEditOptions.getResAbsolutePath(
                component.resPath,
                "/tmp_img_abc_ttt_${component.width.toInt()}_${component.height.toInt()}$name"
            )
        )
    }
}
