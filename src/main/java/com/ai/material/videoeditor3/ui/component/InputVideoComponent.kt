/*
 * Lets the user pick one video, crop it, and shows a frame of it as the preview for an input bound
 * from an InputBean. A tap opens the picker with request code serialNo. Its result goes to
 * startCrop, which opens the cropper with request code secondSerial and writes to cropVideoFile.
 * The crop result moves that file over inputVideoFile, refreshes the preview and dispatches a
 * change event, and handleInput counts the input as filled only while inputVideoFile exists.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import videoframe.VideoFrameUtils
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.yy.bi.videoeditor.interfaces.ServiceLocator
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.utils.InputBeanUtils
import com.yy.bi.videoeditor.widget.VeCornerImageView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*
    带预览视频的 单个输入点击选视频组件
 */
open class InputVideoComponent(context: android.content.Context, parent: ViewGroup) : BaseInputComponent<String>(context, parent) {
    private var titleView: TextView? = null
    var chooseView: VeCornerImageView? = null
    private var rootView : View? = null

    /**
     * Resolved on first use, so serialNo and secondSerial must be set by then; with serialNo 3 and
     * secondSerial 4 the name is video_wtp3_4_crop.mp4, and the !! throws if resolveResourcePath
     * returns null.
     */
    private val cropVideoFile: File by lazy {
        File(resolveResourcePath("video_wtp${serialNo}_${secondSerial}_crop.mp4")!!)
    }
    /**
     * May point to a path that does not exist yet, which inputVideoPath reports as null.
     */
    private var inputVideoFile: File? = null

    fun inputVideoPath() : String? {
        return inputVideoFile?.takeIf { it.exists() }?.absolutePath
    }

    private fun onChooseClick(view: View) {
        mediaPicker.startVideoPickerForResult(
            fragment,
            inputBean.maxLength,
            arrayOf("mp4"),
            serialNo
        )
    }

    /**
     * Deletes whatever file inputVideoFile points to (the default _ok path, the selectData file or
     * the bean's URI file), then renames the crop output onto that path; inputVideoFile must
     * already be set, as onBeanBound does.
     */
    private fun replaceInputFile(cropVideoFile : File) {
        val inputVideoFile = this.inputVideoFile!!
        inputVideoFile.delete()
        cropVideoFile.renameTo(inputVideoFile)
        updateVideoPreviewImage(inputVideoFile.absolutePath)
        dispatchInputChangeEvent()
    }

    private fun startCrop(videoPath : String?) {
        if (videoPath.isNullOrEmpty()) {
            return
        }
        // Old output is removed so the existence check after the crop result only sees a file
        // written by this crop.
        if (cropVideoFile.exists()) {
            cropVideoFile.delete()
        }
        mediaPicker.startVideoCropperForResult(
            fragment,
            videoPath,
            cropVideoFile.absolutePath,
            inputBean.maxLength,
            inputBean.width,
            inputBean.height,
            0,
            inputBean.aspectRatioType,
            false,
            secondSerial
        )
    }

    /**
     * Runs after the selectData check in onBeanBound, so an existing URI resource file replaces
     * that choice.
     */
    private fun loadInitialVideo() {
        // 加载绑定的初始化文件
        val result = InputBeanUtils.getUriResource(inputBean)
        if (result != null ) {
            val inputFile = File(result.uri?.path)
            if (inputFile.exists()) {
                this.inputVideoFile = inputFile
                updateVideoPreviewImage(inputFile.absolutePath)
            }
        }
    }

    /**
     * The frame is extracted on the IO dispatcher and the view is only touched from a Main launch;
     * nothing changes if no frame comes back.
     */
    private fun updateVideoPreviewImage(videoPath : String) {
        lifecycleScope.launch(Dispatchers.IO) {
            val videoImg = VideoFrameUtils.extractFrame(videoPath)
            if (videoImg != null) {
                lifecycleScope.launch(Dispatchers.Main) {
                    chooseView?.run {
                        Glide.with(this)
                            .load(videoImg)
                            .into(this)
                    }
                }
            }
        }
    }

    override fun onBeanBound(bean: InputBean) {
        titleView?.text = bean.title
        // Default target for a finished crop, e.g. video_wtp3_4_ok.mp4; it counts as input only
        // once a crop has been renamed onto it.
        val inputFile = File(resolveResourcePath("video_wtp${serialNo}_${secondSerial}_ok.mp4")!!)
        inputVideoFile = inputFile
        val selectedData = bean.selectData
        if (selectedData is String) {
            // 初始化视频文件
            val initFile = File(selectedData)
            if (initFile.exists()) {
                this.inputVideoFile = initFile
                updateVideoPreviewImage(initFile.absolutePath)
            }
        }
        loadInitialVideo()
    }

    /**
     * Fails only when validation is not ignored and the current file is missing; the toast with
     * the bean's tips appears only if showTips is set.
     */
    override fun handleInput(showTips: Boolean): Boolean {
        if (inputBean.ignoreValid) {
            return true
        }
        if (inputVideoPath() == null) {
            if (showTips) {
                ServiceLocator.getInstance().getToastService().showToast(inputBean.tips)
            }
            return  false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other request codes return false so other handlers can take them; both handled codes
        // return true even when parsing fails.
        if (requestCode != serialNo && requestCode != secondSerial) {
            return false
        }
        if (requestCode == serialNo) {
            // 从系统相册选择了小视频
            val videoImmUri = mediaPicker.parseVideoResult(requestCode, resultCode, data)
            var videoPath : String ? = null
            if (videoImmUri != null) {
                // 接下来就是开始 裁剪视频了
                videoPath = videoImmUri.uri?.path
            }
            // A null or empty path makes startCrop return at once, so a cancelled pick leaves the
            // input unchanged.
            startCrop(videoPath)
        } else if (requestCode == secondSerial) {
            // The crop file is adopted only if the cropper reports a result and the file was
            // actually written.
            if (mediaPicker.parseVideoCropResult(requestCode, resultCode, data) != null) {
                // 裁切视频成功
                if (cropVideoFile.exists()) {
                    replaceInputFile(cropVideoFile)
                }
            }
        }
        return true
    }

    override fun initView() {
        val clickListener = View.OnClickListener {
            onChooseClick(it)
        }
        chooseView?.setOnClickListener(clickListener)
        titleView?.setOnClickListener(clickListener)
    }

    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        val rootView = inflater.inflate(R.layout.video_editor_3_input_video, parent, false)
        this.titleView = rootView.findViewById(R.id.title_tv)
        this.chooseView = rootView.findViewById(R.id.choose_tv)
        this.rootView = rootView
        return  rootView
    }

    override fun onRelease() {

    }

}
