/*
 * Input component that lets the user pick an mp4 or an image through the media picker, crop it,
 * and keep the result as VideoData with a thumbnail shown in the choose view. Clicks go through
 * the WatchAdsActionBase listener, which runs either the choose action (open the picker) or the
 * crop action (crop the saved filePath again). onActivityResult sends picker results, on request
 * code serialNo, to the video or image cropper, and sends crop results, on secondSerial, into
 * setVideoData. A path can also arrive through updatePendingPath and is handled on the next
 * onResume. handleInput reports the input as invalid while videoData is null.
 */
package com.ai.material.videoeditor3.ui.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.component.bean.VideoData
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import com.ai.material.videoeditor3.widget.ImagePopupWindow
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.widget.VeCornerImageView
import ads.WatchAdsActionBase
import videoframe.VideoFrameUtils
import saveme.Save
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class InputVideoExComponent(context: Context, container: ViewGroup) : BaseInputComponent<String>(context, container) {

    private var titleView: TextView? = null
    private var chooseView: VeCornerImageView? = null
    private var rootView: View? = null

    /**
     * Set only by setVideoData from a crop result; while null, clicks open the picker and
     * handleInput fails.
     */
    @Save
    @JvmField
    var videoData: VideoData? = null

    /**
     * Created once in onBeanBound; for example, serialNo 3 and secondSerial 4 give
     * video_wtp3_4_ok.mp4.
     */
    @Save
    @JvmField
    var outputVideoFile: File? = null

    /**
     * Fixed target of the image cropper: cropImage deletes it first, and onActivityResult reads it
     * back when the crop returns RESULT_OK.
     */
    @Save
    @JvmField
    var cropImageFile: File? = null

    /**
     * Last picked source path, kept so the crop action can crop the same file again.
     */
    @Save
    @JvmField
    var filePath: String? = null

    private var popupWindow: ImagePopupWindow? = null
    private var pendingPath: String? = null

    override fun onResume() {
        super.onResume()
        if (pendingPath != null) {
            // Posted to the root view so it runs as a later main-thread message; the path is read
            // again there, and it is cleared whether or not the file exists.
            getRootView().post {
                val vp = pendingPath
                if (vp != null) {
                    val f = File(vp)
                    if (f.exists()) {
                        handlePickedPath(f.absolutePath)
                    }
                    pendingPath = null
                }
            }
        }
    }

    /**
     * Stores a path that is handled on the next [onResume].
     */
    open fun updatePendingPath(path: String?) {
        pendingPath = path
    }

    private fun handlePickedPath(path: String?) {
        // The picker result can be null; nothing changes then.
        if (path.isNullOrEmpty()) {
            return
        }
        filePath = path
        // The extension check ignores case: CLIP.MP4 goes to the video cropper, while a.jpg or
        // a.mov goes to the image cropper.
        if (isMp4Path(path)) {
            cropVideo(path)
        } else {
            cropImage(path)
        }
    }

    /**
     * Stores the data, redraws the thumbnail through onRelease, then dispatches the change event.
     */
    private fun setVideoData(data: VideoData?) {
        videoData = data
        onRelease()
        dispatchInputChangeEvent()
    }

    private fun isMp4Path(path: String?): Boolean {
        return path?.lowercase(Locale.US)?.endsWith(".mp4") == true
    }

    open fun currentVideoData(): VideoData? = videoData

    private fun updateTitle(bean: InputBean, skipAdCheck: Boolean) {
        // When skipAdCheck is false, the watch-ad unlock text replaces the title if the input
        // interceptor intercepts the bean.
        if (skipAdCheck) {
            titleView?.text = inputBean.title
            return
        }
        val str = if (ServiceLocator.getInstance().getInputInterceptor().interceptBean(bean)) {
            getFormattedString(R.string.watch_ad_unlock)
        } else {
            inputBean.title
        }
        titleView?.text = str
    }

    val chooseType = "chooseVideo"

    val cropType = "cropVideo"

    private val actionListener: WatchAdsActionBase = object : WatchAdsActionBase() {
        override fun performAction(action: String) {
            when (action) {
                chooseType -> {
                    updateTitle(inputBean, true)
                    pickVideo()
                }

                // Crops the stored filePath with the cropper that matches the stored kind of data,
                // and falls back to the picker when there is no data or no path.
                cropType -> {
                    val vd = videoData
                    if (vd == null) {
                        pickVideo()
                        return
                    }
                    if (vd.isVideo) {
                        filePath?.let { cropVideo(it) } ?: pickVideo()
                    } else {
                        filePath?.let { cropImage(it) } ?: pickVideo()
                    }
                }
            }
        }

        // Returns true only once data has been chosen.
        override fun shouldShowAds(): Boolean {
            return videoData != null
        }

        override fun getContext(): Context {
            return fragment.requireContext()
        }

        override fun getInputBean(): InputBean? {
            return inputBean
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.video_editor_3_input_video_ex, container, false)
        titleView = view.findViewById(R.id.title_tv)
        chooseView = view.findViewById(R.id.choose_tv)
        rootView = view
        return view
    }

    override fun initView() {
        // With nothing chosen, a click goes to picking; after that, a click opens a popup that
        // offers choose or crop.
        val onClickListener = View.OnClickListener {
            if (videoData == null) {
                actionListener.onWatchAdsClick(it, chooseType)
            } else {
                chooseView?.let { view -> showImagePopup(view) }
            }
        }

        chooseView?.setOnClickListener(onClickListener)
        titleView?.setOnClickListener(onClickListener)
    }

    fun showImagePopup(anchor: View) {
        // Built once, on first use, so its option listener keeps the anchor from that first call.
        if (popupWindow == null) {
            popupWindow = ImagePopupWindow(appContext).apply {
                setOnClickListener(object : ImagePopupWindow.OnOptionClickListener {
                    override fun onChoose(obj: Any?) {
                        actionListener.onWatchAdsClick(anchor, chooseType)
                    }

                    override fun onCrop(obj: Any?) {
                        actionListener.onWatchAdsClick(anchor, cropType)
                    }
                })
            }
        }
        popupWindow?.show(anchor)
    }

    /**
     * Redraws the thumbnail from the stored data; it does nothing while videoData is null.
     */
    override fun onRelease() {
        videoData?.let {
            updateUI(it.isVideo, it.filepath)
        }
    }

    override fun handleInput(isFinish: Boolean): Boolean {
        // With ignoreValid set, the input counts as valid even when nothing is chosen; otherwise
        // the tip toast shows only when isFinish is true.
        if (inputBean.ignoreValid) return true
        val d = currentVideoData()
        if (d == null) {
            if (isFinish) {
                ServiceLocator.getInstance().getToastService().showToast(inputBean.tips)
            }
            return false
        }
        return true
    }

    override fun onBeanBound(bean: InputBean) {
        updateTitle(bean, false)
        if (outputVideoFile == null) {
            // The !! throws if resolveResourcePath returns null.
            outputVideoFile = File(resolveResourcePath("video_wtp${serialNo}_${secondSerial}_ok.mp4")!!)
        }
        if (cropImageFile == null) {
            cropImageFile = File(resolveResourcePath("image_wtp_${serialNo}_${secondSerial}_crop.jpg")!!)
        }
        onRelease()
    }

    fun pickVideo() {
        // Limited to the mp4 extension, with serialNo as the request code that onActivityResult
        // matches.
        mediaPicker.startMediaPickerForResult(
            fragment,
            inputBean.maxLength,
            inputBean.maxLength,
            arrayOf("mp4"),
            3, serialNo, false, false, 0, 9, ArrayList<String>(), null
        )
    }

    private fun cropImage(srcPath: String) {
        // The old crop is deleted first so that a stale file is not taken as the new result when
        // the cropper returns OK.
        if (cropImageFile?.exists() == true) {
            cropImageFile?.delete()
        }
        val input = inputBean
        val option = VEImageCropperActivity.CropOption().apply {
            // The aspect ratio and the output size both come from inputBean; for example, 720 by
            // 1280 gives a 720:1280 crop written at exactly 720 by 1280.
            aspectX = input.width
            aspectY = input.height
            outputX = input.width
            outputY = input.height
            outputFormat = 1
        }
        val fromFile = Uri.fromFile(File(srcPath))
        val uri = Uri.fromFile(cropImageFile)
        VEImageCropperActivity.start(
            fragment,
            fromFile,
            uri,
            option,
            secondSerial
        )
    }

    private fun cropVideo(path: String) {
        val input = inputBean
        val outputPath = resolveResourcePath("video_crop_${serialNo}_${secondSerial}.mp4")
        // Returns on secondSerial, the same request code as the image cropper.
        mediaPicker.startVideoCropperForResult(
            fragment,
            path,
            outputPath,
            input.maxLength,
            input.width,
            input.height,
            0,
            inputBean.aspectRatioType,
            true,
            secondSerial
        )
    }

    open fun updateUI(isVideo: Boolean, filepath: String) {
        if (isVideo) {
            // The frame is extracted on IO and loaded into the view on Main; if extraction gives
            // null, the view stays unchanged.
            lifecycleScope.launch(Dispatchers.IO) {
                val bitmap = VideoFrameUtils.extractFrame(filepath)
                bitmap?.let {
                    lifecycleScope.launch(Dispatchers.Main) {
                        chooseView?.let { imageView ->
                            Glide.with(imageView).load(it).into(imageView)
                        }
                    }
                }
            }
        } else {
            // Disk and memory caching are off because the crop file path is reused, so a cached
            // copy would show the previous crop.
            chooseView?.let { imageView ->
                Glide.with(imageView).load(File(filepath))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns false for request codes this component does not own, and true for both owned
        // codes even when the result is empty.
        if (requestCode != serialNo && requestCode != secondSerial) return false
        if (requestCode == serialNo) {
            val filepath = mediaPicker.parseMediaResult(requestCode, resultCode, data)
            handlePickedPath(filepath)
        } else if (requestCode == secondSerial) {
            // Both croppers answer on secondSerial: a non-null video crop result is used first;
            // otherwise RESULT_OK means the image cropper wrote cropImageFile.
            val videoCrop = mediaPicker.parseVideoCropResult(requestCode, resultCode, data)
            if (videoCrop != null) {
                setVideoData(VideoData.fromCropResult(videoCrop))
            } else if (resultCode == Activity.RESULT_OK) {
                cropImageFile?.let {
                    if (it.exists()) {
                        setVideoData(VideoData(it.absolutePath, false))
                    }
                }
            }
        }
        return true
    }
}
