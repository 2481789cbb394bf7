/*
 * Binds a list of albums to rows that show each album's name, its image count and its first image
 * as the cover. Tapping a row passes that album to the owning activity's showSingleAlbum.
 * setImageBuckets fills the list, and binding reads it by position.
 */
package com.bi.minivideo.main.camera.localvideo.albumchoose.recyclerviewadapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.album.AlbumInfo
import com.bi.basesdk.image.ImageLoader
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.AvatarChooseAlbumActivity

class AllAlbumRVAdapter(val activity: AvatarChooseAlbumActivity) : RecyclerView.Adapter<AllAlbumRVAdapter.ViewHolder>() {

    /**
     * The adapter's own copy of the albums; getItemCount and binding both read it, so it alone
     * decides which rows exist.
     */
    private var imageBuckets: MutableList<AlbumInfo> = ArrayList()

    class ViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        lateinit var albumName: TextView
        lateinit var albumImageNumber: TextView
        lateinit var albumCover: ImageView

        init {
            albumName = rootView.findViewById(R.id.album_name)
            albumImageNumber = rootView.findViewById(R.id.album_image_number)
            albumCover = rootView.findViewById(R.id.album_cover)
        }
    }

    /**
     * Clears and refills the owned list, so later edits to the caller's list do not reach the
     * adapter; nothing here asks the RecyclerView to redraw.
     */
    fun setImageBuckets(buckets: List<AlbumInfo>) {
        imageBuckets.clear()
        imageBuckets.addAll(buckets)
    }

    private fun onAlbumClick(imageBucket: AlbumInfo, view: View) {
        activity.showSingleAlbum(imageBucket)
    }

    override fun getItemCount(): Int {
        return imageBuckets.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position outside the list leaves the holder as it was.
        if (position in imageBuckets.indices) {
            val imageBucket = imageBuckets[position]

            holder.albumName.text = imageBucket.bucketName
            holder.albumImageNumber.text = imageBucket.imageList.size.toString()
            // The cover is the album's first image; an album with no images skips the load.
            if (imageBucket.imageList.size > 0) {
                ImageLoader.loadImage(imageBucket.imageList[0], holder.albumCover)
            }

            // The listener is set again on every bind, so a recycled row opens the album it now
            // shows.
            holder.rootView.setOnClickListener {
                onAlbumClick(imageBucket, it)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.all_album_item, parent, false)
        return ViewHolder(view)
    }
}
