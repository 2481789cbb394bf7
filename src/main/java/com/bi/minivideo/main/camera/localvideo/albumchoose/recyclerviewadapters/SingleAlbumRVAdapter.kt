/*
 * Shows one album's image paths as thumbnails and hands a tapped path to the activity's
 * showImageTarget. That happens only if the path is an existing regular file of at most 5 whole
 * megabytes. Each item gets one of three layouts from its position modulo 4: getItemViewType
 * chooses the type and onCreateViewHolder inflates it. setPaths copies the paths in, and every
 * other member reads them by index.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose.recyclerviewadapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bi.basesdk.image.ImageLoader
import com.bi.baseui.utils.ToastUtils
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.AvatarChooseAlbumActivity
import java.io.File

class SingleAlbumRVAdapter(val activity: AvatarChooseAlbumActivity) : RecyclerView.Adapter<SingleAlbumRVAdapter.ViewHolder>() {

    private var paths: MutableList<String> = ArrayList()

    /**
     * View type codes; getItemViewType returns them and onCreateViewHolder maps each one to a
     * layout.
     */
    private val TYPE_NORMAL = 101
    private val TYPE_LEFT = 102
    private val TYPE_RIGHT = 103

    class ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val imageView: ImageView = rootView.findViewById(R.id.image_item)
    }

    fun setPaths(ps: List<String>) {
        paths.clear()
        paths.addAll(ps)
    }

    private fun onItemClick(position: Int, view: View) {

        val file = File(paths[position])
        if (!file.exists() || !file.isFile) {
            return
        }

        // Shifting right by 20 gives the size in units of 2^20 bytes, truncated. For example,
        // 6,291,455 bytes gives 5 and is accepted, while 6,291,456 gives 6 and is rejected.
        val size = file.length().ushr(20)
        if (size > 5) {
            ToastUtils.showToast("The picture exceeds the " + 5  + "MB size limitation.")
            return
        }

        activity.showImageTarget(paths[position])

    }

    override fun getItemCount(): Int {
        return paths.size
    }

    override fun getItemViewType(position: Int): Int {
        // Positions 0, 4, 8 use the left layout, 3, 7, 11 the right one, and 1, 2, 5, 6 the normal
        // one.
        return when (position % 4) {
            0 -> TYPE_LEFT
            3 -> TYPE_RIGHT
            else -> TYPE_NORMAL
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position in paths.indices) {
            ImageLoader.loadImage(paths[position], holder.imageView)
            // The click uses the position captured at this bind to index paths.
            holder.imageView.setOnClickListener {
                onItemClick(position, it)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_NORMAL -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.single_album_item, parent, false))
            TYPE_LEFT -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.single_album_item_left, parent, false))
            TYPE_RIGHT -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.single_album_item_right, parent, false))
            else -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.single_album_item, parent, false))
        }
    }
}
