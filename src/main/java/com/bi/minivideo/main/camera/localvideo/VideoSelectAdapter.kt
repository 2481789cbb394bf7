/*
 * Binds each LocalInfo of the bottom selection strip to its row: a thumbnail loaded from the
 * item's path through the image service, a duration label that type 1 hides, and click handlers.
 * Taps on the row and on the delete icon go to the one OnItemActionListener given to setListener,
 * with the holder's current layout position; until a listener is set, taps do nothing.
 */
package com.bi.minivideo.main.camera.localvideo

import android.widget.ImageView
import com.bi.baseapi.service.image.IImageService
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.multiclip.LocalInfo
import com.bi.minivideo.utils.TimeFormatUtil
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.image.ImageCacheStrategy
import tv.athena.core.axis.Axis
import kotlin.math.roundToInt

class VideoSelectAdapter constructor(data: MutableList<LocalInfo>) : BaseQuickAdapter<LocalInfo, BaseViewHolder>(R.layout.fragment_video_selected_bottom_item, data) {

    private var listener: OnItemActionListener? = null

    override fun convert(helper: BaseViewHolder, item: LocalInfo?) {
        if(item == null) {
            return
        }
        helper.getView<ImageView>(R.id.select_img)?.let { image ->
            item.path?.let { path ->
                Axis.getService(IImageService::class.java)?.universalLoadUrl(path, image, R.drawable.input_multi_image_item_placeholder, false, false, ImageCacheStrategy(false, DiskCacheStrategy.RESOURCE), false, -1)
            }
        }

        when (item.type) {
            1 -> helper.setVisible(R.id.video_time, false)
            else -> helper.setVisible(R.id.video_time, true)
        }

        // The span shown is the clipped range when clipInfo exists, else durationMs from 0, in ms.
        // For example clipStart 1200 and clipEnd 4700 give 3500 ms, which is 3.5 s and rounds to 4
        // seconds before formatting.
        helper.setText(R.id.video_time, TimeFormatUtil.formatDuration((((item.clipInfo?.clipEnd ?: item.durationMs) - (item.clipInfo?.clipStart ?: 0L)) / 1000f).roundToInt()))

        helper.itemView?.setOnClickListener {
            when (item.type) {
                // Only type 2 goes to onImageClick; every other type, type 1 included, goes to
                // onVideoClick.
                2 -> listener?.onImageClick(helper.layoutPosition, item)
                else -> listener?.onVideoClick(helper.layoutPosition, item)
            }

        }
        helper.getView<ImageView>(R.id.select_del)?.setOnClickListener {
            // layoutPosition is read at tap time rather than captured at bind time, so it reflects
            // rows removed after this one was bound.
            listener?.onRemove(helper.layoutPosition, item)
        }
    }

    interface OnItemActionListener {
        fun onRemove(position: Int, item: LocalInfo)
        fun onVideoClick(position: Int, item: LocalInfo)
        fun onImageClick(position: Int, item: LocalInfo)
    }

    fun setListener(listener: OnItemActionListener?) {
        this.listener = listener
    }
}
