/*
 * A compact cell for picking multiple images. A tap anywhere on the cell starts the inherited
 * chooseImages flow. The cell shows a thumbnail of the first chosen image with a count badge and
 * shadow overlay, or an add-image placeholder when nothing usable is selected. updateView is the
 * single place that renders state, and binding calls it with the inherited resultImages.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

class InputMultiImageCellComponent(context: Context, container: ViewGroup) :
    InputMultiImageComponent(context, container) {

    private lateinit var rootView: View
    private lateinit var imageView: ImageView
    private lateinit var shadowView: View
    private lateinit var tipsView: TextView

    override fun updateView(selectImageList: List<UriResource>) {
        // The path is null when the list is empty or the first item has no uri or path. In both
        // cases the placeholder is shown. Otherwise, for example with three images selected, the
        // first file is loaded and the badge reads "3".
        val first = selectImageList.firstOrNull()?.uri?.path
        if (first == null) {
            imageView.setImageResource(R.drawable.video_editor_ic_add_image)
            tipsView.text = ""
            tipsView.visibility = View.GONE
            shadowView.visibility = View.GONE
        } else {
            Glide.with(imageView).load(File(first)).into(imageView)
            tipsView.text = "${selectImageList.size}"
            tipsView.visibility = View.VISIBLE
            shadowView.visibility = View.VISIBLE
        }
    }

    override fun onBeanBound(bean: InputBean) {
        updateView(resultImages)
    }

    override fun initView() {
        val clickListener = View.OnClickListener {
            chooseImages()
        }
        rootView.setOnClickListener(clickListener)
        imageView.setOnClickListener(clickListener)
        shadowView.setOnClickListener(clickListener)
        tipsView.setOnClickListener(clickListener)

    }

    /**
     * The lateinit views are assigned only here, so updateView and initView depend on this running
     * first.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        rootView =
            inflater.inflate(R.layout.video_editor_3_input_multi_img_cell, container, false)
        imageView = rootView.findViewById(R.id.image_view)
        shadowView = rootView.findViewById(R.id.shadow_view)
        tipsView = rootView.findViewById(R.id.tips_view)
        return rootView
    }
}
