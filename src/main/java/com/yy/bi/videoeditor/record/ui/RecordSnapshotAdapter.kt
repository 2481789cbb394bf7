package com.yy.bi.videoeditor.record.ui

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.yy.bi.videoeditor.R

/**
 * The strip of a camera input's steps on the record screen: one cell per step, showing the step's
 * first frame once it is taken ("" for a step still to take).
 */
class RecordSnapshotAdapter(data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.video_editor_record_snapshot_item, data) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        val image = helper.getView<ImageView>(R.id.record_snapshot_img) ?: return
        if (item.isNullOrEmpty()) {
            Glide.with(image).clear(image)
            image.setImageDrawable(null)
        } else {
            Glide.with(image).load(item).centerCrop().into(image)
        }
    }

    /** The step being taken: the first one without a frame, or the last one when all have one. */
    fun getCurrentPosition(): Int {
        val first = data.indexOfFirst { it.isEmpty() }
        return if (first >= 0) first else (data.size - 1).coerceAtLeast(0)
    }
}
