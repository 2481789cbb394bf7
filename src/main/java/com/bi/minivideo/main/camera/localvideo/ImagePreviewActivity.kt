/*
 * Full-screen viewer for a single image. start() stores the location under the "image_url" extra
 * and launches the activity. onCreate then inflates the layout, hides the status bar, loads that
 * location into the preview view through the image service, and makes the back button finish the
 * screen.
 */
package com.bi.minivideo.main.camera.localvideo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.bi.baseapi.service.image.IImageService
import com.bi.baseui.basecomponent.BaseActivity
import com.bi.baseui.imageview.xuanimageview.XuanImageView
import com.bi.minivideo.main.R
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.image.ImageCacheStrategy
import tv.athena.core.axis.Axis

class ImagePreviewActivity : BaseActivity() {

    private lateinit var imageUrl: String

    companion object {

        fun start(context: Context, videoPath: String) {
            val intent = Intent(context, ImagePreviewActivity::class.java)
            // The key must match the one read back in initData.
            intent.putExtra("image_url", videoPath)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        initView(savedInstanceState)
        initData()
        initBackButton()
    }

    fun initView(savedInstanceState: Bundle?) {
        hideStatusBar()
    }

    fun initBackButton() {
        val videoOptBack = findViewById<ImageView>(R.id.video_preview_back)
        videoOptBack?.setOnClickListener {
            finish()
        }
    }

    fun initData() {
        // A missing extra becomes an empty string, so the lateinit field is always set before the
        // load call uses it.
        imageUrl = intent.getStringExtra("image_url") ?: ""
        // If no IImageService is registered, nothing is loaded and the view stays empty.
        Axis.getService(IImageService::class.java)?.let {
            val imageView = findViewById<XuanImageView>(R.id.preview_image)
            it.universalLoadUrl(
                imageUrl, imageView, R.color.white, ImagePreviewLoadListener(),
                false, false, ImageCacheStrategy(false, DiskCacheStrategy.RESOURCE), false, -1
            )
        }
    }
}
