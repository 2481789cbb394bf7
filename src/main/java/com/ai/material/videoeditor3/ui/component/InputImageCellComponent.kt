/*
 * Provides an image input drawn as a cell. It shows an add-image placeholder until an existing
 * file is given, then loads that file with Glide and shows the shadow and tips overlays. One
 * throttled click listener is shared by the root view and three child views. With no imageUri it
 * opens the image picker; otherwise it opens the image popup anchored on the image.
 */
package com.ai.material.videoeditor3.ui.component

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ai.material.videoeditor3.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.bi.videoeditor.utils.ClickThrottle
import java.io.File

open class InputImageCellComponent(context: Context, container: ViewGroup) :
    InputImageComponent(context, container) {

    private lateinit var rootView: View
    private lateinit var imageView: ImageView
    private lateinit var shadowView: View
    private lateinit var tipsView: View

    /**
     * A null or missing file falls back to the placeholder with both overlays hidden.
     */
    override fun showPreview(file: File?) {
        if (file?.exists() == true) {
            shadowView.visibility = View.VISIBLE
            tipsView.visibility = View.VISIBLE

            // Disk and memory caching are skipped so a file rewritten at the same path is not
            // shown from cache.
            Glide.with(imageView)
                .load(file)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()
                .into(imageView)

        } else {
            imageView.setImageResource(R.drawable.video_editor_ic_add_image)
            shadowView.visibility = View.GONE
            tipsView.visibility = View.GONE
        }
    }

    override fun initView() {
        val onClickListener = View.OnClickListener {
            // Clicks are ignored while ClickThrottle reports the 500 ms window as debounced.
            if (!ClickThrottle.isDebounced(500L)) {
                if (imageUri == null) {
                    startImagePicker()
                } else {
                    getRootView().setOnClickListener(null)
                    showImagePopup(imageView)
                }
            }
        }
        rootView.setOnClickListener(onClickListener)
        imageView.setOnClickListener(onClickListener)
        shadowView.setOnClickListener(onClickListener)
        tipsView.setOnClickListener(onClickListener)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(
            R.layout.video_editor_3_input_image_cell,
            container,
            false
        ).apply {
            // Qualified because inside apply a bare rootView would resolve to the inflated View's
            // own rootView property.
            this@InputImageCellComponent.rootView = this
            imageView = findViewById(R.id.image_view)
            shadowView = findViewById(R.id.shadow_view)
            tipsView = findViewById(R.id.tips_view)

            // Runs after the lateinit fields are assigned; calling it earlier would throw on first
            // access.
            showPreview(null)
        }
    }
}
