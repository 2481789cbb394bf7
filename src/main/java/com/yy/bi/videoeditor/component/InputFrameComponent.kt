/*
 * An input slot for a video-editor form that lets the user pick one jpg, png or mp4 and turns the
 * choice into a list of paths held as the component's value. An image becomes the value at once
 * and is refreshed. An mp4 is first sent to the video cropper. When the crop result arrives, the
 * picked paths are stored and frames are sampled in the background from the cropped file into a
 * vframe folder. The extraction listener then replaces uriResources with the frame files and posts
 * a refresh to the main thread.
 */
package com.yy.bi.videoeditor.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.FileUtils
import com.ycloud.api.process.MediaListener
import com.ycloud.api.process.MediaProbe
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.SequenceFrameCfg
import com.yy.bi.videoeditor.util.FFmpegHelper
import com.yy.bi.videoeditor.utils.ClickThrottle
import kotlinx.android.synthetic.main.video_editor_input_img.view.*
import java.io.File

class InputFrameComponent(context: Context, container: ViewGroup, index: Int) : BaseInputComponent<ArrayList<String>>(context, container, index) {

    // 抽帧回调：完成后载入帧图片并刷新
    private class FrameExtractListener(
            private val helper: FFmpegHelper,
            private val component: InputFrameComponent,
            private val path: String
    ) : MediaListener {
        /**
         * Here path is the frame folder, not the video; refresh goes through refreshAsync so that
         * it runs on the main thread.
         */
        override fun onEnd() {
            component.loadFrameFiles(path)
            helper.release()
            component.refreshAsync()
        }

        /**
         * On failure only the helper is released; uriResources and value keep what
         * onActivityResult stored, and no refresh happens.
         */
        override fun onError(code: Int, message: String) {
            helper.release()
        }

        override fun onExtraInfo(code: Int, info: String) {
        }

        override fun onProgress(progress: Float) {
        }
    }

    private var rootView: View? = null
    /**
     * This holds the picked media and is later replaced by the extracted frame files;
     * uriResourceList returns this same list.
     */
    private val uriResources = arrayListOf<UriResource>()
    private var titleView: TextView? = null
    private var thumbView: ImageView? = null
    /**
     * cropVideo sets this, and extractFrames reads it as the video to sample.
     */
    private var cropOutputPath: String? = null

    override val view: View?
        get() = rootView

    override fun bindData(bean: InputBean) {
        titleView?.text = bean.title
    }

    override fun bindListeners(context: Context) {
        val listener = View.OnClickListener {
            // Clicks that ClickThrottle judges to be within 500 of the previous one are dropped.
            if(!ClickThrottle.isFastClick(500L)) {
                pickMedia(bean()?.sequenceFrameCfg)
            }
        }
        titleView?.setOnClickListener(listener)
        rootView?.setOnClickListener(listener)

        // A tap on the thumbnail opens the picker without throttling and removes the root view's
        // click listener.
        thumbView?.setOnClickListener {
            pickMedia(bean()?.sequenceFrameCfg)
            rootView?.setOnClickListener(null)
        }
    }

    override fun createView(layoutInflater: LayoutInflater, container: ViewGroup) {
        rootView =  layoutInflater.inflate(R.layout.video_editor_input_img, container, false)
        titleView = rootView?.title_tv
        thumbView = rootView?.choose_tv
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Results with other request codes are reported as not handled here.
        if (requestCode != pickRequestCode.toInt() && requestCode != cropRequestCode.toInt()) {
            return false //ignored
        }
        if (resultCode != Activity.RESULT_OK) {
            return false
        }
        val path: String?
        if (requestCode == pickRequestCode.toInt()) {
            // The list is cleared before parsing, so a null or empty result leaves no earlier
            // selection behind.
            uriResources.clear()
            val list = mediaPicker.parseImageResults(requestCode, resultCode, data) ?: return false
            uriResources += list
            if (uriResources.isEmpty()) {
                return false
            }

            // Only the first resource decides between video handling and image handling.
            path = uriResources[0]?.uri?.path
            if (path.isNullOrEmpty()) {
                return false
            }

            if (isMp4(path)) {
                // Without a frame config, an mp4 is not cropped and the result counts as
                // unhandled.
                val config = bean().sequenceFrameCfg ?: return false
                cropVideo(path, config)
            } else {
                // For images, every resource with a non-null path goes into the value, and the
                // first one becomes the thumbnail.
                val list = arrayListOf<String>().apply {
                    for (resource in uriResources) {
                        resource?.uri?.path?.let { add(it) }
                    }
                }
                showThumbnail(list)
                value = list
                refresh()
            }
        } else {
            // In the crop result, the value comes from the pick step's uriResources (the original
            // video path), while frames come from the cropped output.
            path = mediaPicker.parseVideoCropResult(requestCode, resultCode, data)?.outputPath
            if (path.isNullOrEmpty()) {
                return false
            }

            val list = arrayListOf<String>().apply {
                for (resource in uriResources) {
                    resource?.uri?.path?.let { add(it) }
                }
            }
            showThumbnail(list)
            value = list
            // No refresh happens on this branch; the extraction listener triggers it once frames
            // are written.
            if (isMp4(path)) {
                // 抽帧
                extractFramesAsync(path, bean().sequenceFrameCfg)
            }
        }
        return true
    }

    private fun isMp4(path: String?): Boolean {
        path ?: return false
        // The extension check ignores case, so CLIP.MP4 counts as video; the file contents are not
        // inspected.
        return path.lowercase().endsWith(".mp4")
    }

    override fun validate(isShowTips: Boolean): Boolean {
        // Validation fails when nothing is selected, unless the bean sets ignoreValid; the bean's
        // tips are toasted only when isShowTips is true.
        if (bean().selectData == null && !bean().ignoreValid) {
            bean()?.apply {
                if (isShowTips) {
                    ServiceLocator.getInstance().getToastService().showToast(tips)
                }
            }
            return false
        }
        return true
    }

    private fun showThumbnail(list: List<String>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        val thumbPath = list[0]
        if (TextUtils.isEmpty(thumbPath)) {
            return
        }

        // Disk and memory caching are skipped, so a file rewritten at the same path is loaded
        // fresh.
        thumbView?.let {
            Glide.with(it).load(thumbPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(it)
        }
    }

    private fun pickMedia(config: SequenceFrameCfg?) {
        // The minimum video length for the picker is 1000 unless the config supplies minVideoLen.
        var duration = 1000L
        config?.run {
            duration = minVideoLen.toLong()
        }

        mediaPicker?.justSingleMediaPickerForResult(activity, pickRequestCode.toInt(), arrayOf("jpg", "png", "mp4"), duration.toInt())
    }

    private fun cropVideo(path: String, config: SequenceFrameCfg) {
        // The file name joins both request codes, so codes 11 and 12 give video_wtp11_12.mp4, and
        // each repeated crop for this component writes to the same file.
        cropOutputPath = VideoEditOptions.getResAbsolutePath(outputDir,
                "video_wtp"  + pickRequestCode + "_" + cropRequestCode+".mp4")

        bean().apply {
            // width, height and aspectRatioType are read from the bean through apply.
            mediaPicker.startVideoCropperForResult(
                    activity,
                    path,
                    cropOutputPath,
                    config.minVideoLen,
                    config.maxVideoLen,
                    width,
                    height,
                    0,
                    aspectRatioType,
                    cropRequestCode.toInt()
            )
        }
    }

    private fun extractFramesAsync(path: String, config: SequenceFrameCfg?) {
        // Probing and file work run through ThreadUtils.runInBackground.
        ThreadUtils.runInBackground { extractFrames(this, path, config) }
    }

    override fun uriResourceList(): List<UriResource> {
        return uriResources
    }

    private fun loadFrameFiles(path: String) {
        // listFiles gives null when path is not a readable directory; on null or no files,
        // uriResources keeps the picked media.
        val listFiles = File(path).listFiles()
        if (listFiles.isNullOrEmpty()) return

        uriResources.clear()
        for (file in listFiles) {
            // Frame order follows listFiles, which guarantees no particular order.
            uriResources += UriResource(Uri.fromFile(file), 0, 1)
        }
    }

    private fun extractFrames(component: InputFrameComponent, path: String, config: SequenceFrameCfg?) {
        val outPath = component.outputDir
        outPath ?: return

        val outFrameDir = outPath + File.separator + "vframe"
        // An existing frame folder goes through FileUtils.deleteDir; a missing one is created, and
        // if creation fails nothing is extracted.
        if (File(outFrameDir).exists()) {
            FileUtils.deleteDir(outFrameDir, false)
        } else {
            if (!File(outFrameDir).mkdirs()) {
                return
            }
        }

        val sourceInfo = MediaProbe.getMediaInfo(path, false)
        // A missing probe result or a non-positive duration stops here, so no listener fires and
        // no refresh follows.
        val duration = sourceInfo?.duration ?: 0.0
        if (duration <= 0) {
            return
        }

        val helper = FFmpegHelper()
        helper.setMediaListener(FrameExtractListener(helper, component, outFrameDir))
        // 按帧数均分视频时长作为抽帧间隔
        val size = config?.framePathList?.size ?: 1
        // The gap is duration divided by the frame count; a duration of 6.0 with 3 framePathList
        // entries gives 2.0, and with no list the whole duration is a single gap.
        val gapSec = (duration / size).toFloat()

        // Frames are sampled from cropOutputPath; path served only to probe the duration.
        helper.captureFrames(component.cropOutputPath, gapSec, outFrameDir)

    }

    private fun refreshAsync() {
        // notifyRefresh forwards to refresh on the component it is given, here this one.
        ThreadUtils.runOnMainThread { notifyRefresh(this) }
    }

    private fun notifyRefresh(component: InputFrameComponent) {
        component.refresh()
    }
}
