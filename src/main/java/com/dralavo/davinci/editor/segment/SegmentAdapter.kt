/*
 * Shows segment items in a RecyclerView list. The entry whose id matches SegmentItem.EMPTY gets an
 * "add" layout, and every other entry gets a thumbnail loaded from its image file. List updates
 * are diffed through itemCallback. The selected item is held locally and set through
 * setSelectedItem, which marks it with an in-use view. A tap on any row goes to itemClickListener
 * with the item and its view type.
 */
package com.dralavo.davinci.editor.segment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dralavo.davinci.R
import model.SegmentItem
import java.io.File

class SegmentAdapter(val context: Context) :
    ListAdapter<SegmentItem, SegmentAdapter.SegmentViewHolder>(itemCallback) {
    //当前选中的 item
    private var selectedItem: SegmentItem? = null

    var itemClickListener: ItemClickListener? = null
    interface ItemClickListener {
        fun onItemClick(item: SegmentItem, viewType: Int)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)


    /**
     * Type 1 marks the EMPTY placeholder and type 0 a normal segment; onCreateViewHolder and
     * SegmentViewHolder use the same two codes.
     */
    override fun getItemViewType(position: Int): Int = if (SegmentItem.EMPTY.id == getItem(position).id) {
        1
    } else {
        0
    }

    override fun onBindViewHolder(holder: SegmentViewHolder, position: Int) {
        val item = getItem(position)
        val viewType = getItemViewType(position)
        if (viewType != 1) {
            val segmentFile = item?.imagePath?.let { File(it) }
            // A null path or a file that no longer exists clears the image, so a recycled row does
            // not keep another item's thumbnail.
            if (segmentFile != null && segmentFile.exists()) {
                Glide.with(context)
                    .asDrawable()
                    .load(segmentFile)
                    .into(holder.segmentImage!!)
            } else {
                holder.segmentImage?.setImageBitmap(null)
            }

            // The item is compared with ==, so any item equal to the selected one is marked as in
            // use.
            holder.usingView?.visibility = if (selectedItem == item) View.VISIBLE else View.GONE
        }
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(item, viewType)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SegmentViewHolder {
        val holder: SegmentViewHolder
        if (viewType != 1) {
            holder =
                SegmentViewHolder(
                    inflater.inflate(
                        R.layout.de_item_segment_item,
                        parent,
                        false
                    ), viewType
                )
        } else {
            holder =
                SegmentViewHolder(
                    inflater.inflate(
                        R.layout.de_item_segment_item_add,
                        parent,
                        false
                    ), viewType
                )
        }
        return holder
    }

    fun setSelectedItem(item: SegmentItem?) {
        selectedItem = item
        // Every row is rebound, because the positions of the old and new selection are not
        // tracked.
        notifyDataSetChanged()
    }

    class SegmentViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        var segmentImage: ImageView?=null
        var usingView: View? = null

        /**
         * Only type 0 rows have the image and in-use views; for the add tile both stay null, and
         * onBindViewHolder skips them for type 1.
         */
        init {
            if (viewType == 0) {
                segmentImage = itemView.findViewById(R.id.segmentIv)
                usingView = itemView.findViewById(R.id.isUsingView)
            }
        }
    }

}
