/*
 * Holds the views of one local media grid cell. On construction it sizes the thumbnail as a
 * square, so that four cells and the three gaps between them fill the screen width.
 */
package com.bi.minivideo.main.camera.localvideo

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.basesdk.util.ScreenUtil
import com.bi.minivideo.main.R
import com.yy.mobile.util.log.MLog

class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var thumbView: ImageView = itemView.findViewById(R.id.video_thumbnail)
    var timeText: TextView = itemView.findViewById(R.id.video_time)
    var selectIcon: ImageView = itemView.findViewById(R.id.video_local_select)
    var selectIndex: TextView = itemView.findViewById(R.id.video_select_index)

    init {
        adjustThumbnailSize()
    }

    private fun adjustThumbnailSize() {
        // Four columns share three gaps. For example, a screenWidth of 1080 and spacing of 8 give
        // (1080 − 24) / 4 = 264 px per side.
        val w = ((ScreenUtil.getInstance().screenWidth - 3 * ScreenUtil.getInstance().spacing) / 4).toInt()
        MLog.debug("LocalAdapter", "adjustAlignScreenWidth，w = $w")
        // A thumbnail without layoutParams gets new ones; in both cases width and height are set
        // to w.
        val layoutParams = thumbView.layoutParams ?: ViewGroup.LayoutParams(w, w)
        layoutParams.height = w
        layoutParams.width = w
        thumbView.layoutParams = layoutParams
    }
}
