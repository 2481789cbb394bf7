/*
 * A grid or list cell version of InputVideoExComponent that shows a preview image under shadow and
 * tips overlays. createView inflates the cell and hides the overlays. initView sends taps on all
 * four views to one throttled handler. updateUI reveals the overlays and loads the preview either
 * from a video frame or from an image file.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import videoframe.VideoFrameUtils
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.bi.videoeditor.utils.ClickThrottle
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*
     Grid ， List 网格 ， 列表使用的 带预览视频的 单个输入点击选视频部分
 */
open class InputVideoExCellComponent(context: Context, parent: ViewGroup) : InputVideoExComponent(context, parent) {

    /**
     * Set in createView, which must run before initView or updateUI touches them.
     */
    private lateinit var rootView: View
    private lateinit var imageView: ImageView
    private lateinit var shadowView: View
    private lateinit var tipsView: View

    private fun onCellClick(v: View) {
        // When ClickThrottle.isFastClick(500) reports a fast click the tap is dropped, so a quick
        // double tap does not open the popup or picker twice.
        if (ClickThrottle.isFastClick(500)) {
            return
        }
        // With videoData present a tap previews it through showImagePopup; otherwise it starts
        // pickVideo.
        if (this.videoData != null) {
            // 预览视频
            showImagePopup(imageView)
        } else {
            // 重新选择视频
            pickVideo()
        }
    }

    override fun updateUI(fromVideo: Boolean, filepath: String) {
        shadowView.visibility = View.VISIBLE
        tipsView.visibility = View.VISIBLE
        if (fromVideo) {
            // The frame is extracted off the main thread and handed to Glide on Main; no image is
            // loaded if extraction yields null.
            lifecycleScope.launch(Dispatchers.IO) {
                val bitmap = VideoFrameUtils.extractFrame(filepath)
                if (bitmap != null) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        Glide.with(imageView)
                            .load(bitmap)
                            .into(imageView)
                    }
                }
            }
        } else {
            // Disk and memory caches are off so a file rewritten at the same path shows its new
            // content, not a cached copy.
            Glide.with(imageView)
                .load(File(filepath))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView)
        }
    }
    override fun initView() {
        val cellClick = View.OnClickListener {
            onCellClick(it)
        }
        rootView.setOnClickListener(cellClick)
        imageView.setOnClickListener(cellClick)
        shadowView.setOnClickListener(cellClick)
        tipsView.setOnClickListener(cellClick)
    }
    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        rootView = inflater.inflate(R.layout.video_editor_3_input_video_cell, parent, false)
        imageView = rootView.findViewById(R.id.image_view)
        shadowView = rootView.findViewById(R.id.shadow_view)
        tipsView = rootView.findViewById(R.id.tips_view)
        // The overlays stay hidden until updateUI first shows a result.
        shadowView.visibility = View.GONE
        tipsView.visibility = View.GONE
        return rootView
    }
}
