/*
 * A compact cell for picking multiple videos. A tap on the root or on any child view calls the
 * inherited launchMediaPicker. updateHeader resets the cell to the add-video placeholder.
 * showVideos either keeps that placeholder for an empty list or shows a count badge, a shadow
 * overlay and a thumbnail of the first video's file.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.ai.material.videoeditor3.ui.component.bean.VideoData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import java.util.ArrayList

class InputMultiVideoCellComponent(context: Context, container: ViewGroup) :
    InputMultiVideoComponent(context, container) {

    private lateinit var rootView: View
    private lateinit var imageView: ImageView
    private lateinit var shadowView: View
    private lateinit var tipsView: TextView

    override fun initView() {
        val clickListener = View.OnClickListener {
            launchMediaPicker()
        }
        rootView.setOnClickListener(clickListener)
        imageView.setOnClickListener(clickListener)
        shadowView.setOnClickListener(clickListener)
        tipsView.setOnClickListener(clickListener)

    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        rootView = inflater.inflate(R.layout.video_editor_3_input_multi_video_cell, container, false)
        imageView = rootView.findViewById(R.id.image_view)
        shadowView = rootView.findViewById(R.id.shadow_view)
        tipsView = rootView.findViewById(R.id.tips_view)
        return rootView
    }

    /**
     * The bean is ignored. This always resets to the placeholder with the overlay and badge
     * hidden.
     */
    override fun updateHeader(bean: InputBean) {
        imageView.setImageResource(R.drawable.video_editor_ic_add_video)
        shadowView.visibility = View.GONE
        tipsView.visibility = View.GONE
    }

    /**
     * With two videos, the badge reads "2" and the thumbnail comes from videoList[0]. Disk and
     * memory caching are both turned off, so each call loads the file at that path again instead
     * of reusing an earlier image.
     */
    override fun showVideos(videoList: ArrayList<VideoData>) {
        if (videoList.isEmpty()) {
            imageView.setImageResource(R.drawable.video_editor_ic_add_video)
            tipsView.text = ""
            tipsView.visibility = View.GONE
            shadowView.visibility = View.GONE
        } else {
            tipsView.text = "${videoList.size}"
            tipsView.visibility = View.VISIBLE
            shadowView.visibility = View.VISIBLE
            Glide.with(imageView).load(File(videoList[0].filepath)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().into(imageView)
        }
    }
}
