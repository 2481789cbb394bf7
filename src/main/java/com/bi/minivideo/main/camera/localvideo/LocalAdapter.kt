/*
 * Grid adapter for local media picks. It keeps its own list of LocalMediaInfo and binds each
 * cell's thumbnail, selection badge and duration. ItemListener decides which items are selected,
 * their order numbers, and what a tap does. Counts from MultiClipViewModel decide when the
 * selection is full, after which unselected cells are dimmed. A full bind draws everything, while
 * a payload bind refreshes only the selection state. Taps go through companion helpers that first
 * check the file still exists and drop the row if it does not.
 */
package com.bi.minivideo.main.camera.localvideo

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.utils.MediaStoreUtil
import com.bi.baseapi.service.image.IImageService
import com.bi.baseui.basecomponent.BaseLinkFragment
import com.bi.minivideo.camera.LocalMediaInfo
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.multiclip.MultiClipViewModel
import com.bi.minivideo.utils.TimeFormatUtil
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yy.mobile.util.BasicFileUtils
import com.yy.mobile.util.FileUtil
import com.yy.mobile.util.StringUtils
import com.yy.mobile.util.log.MLog
import app.image.ImageCacheStrategy
import tv.athena.core.axis.Axis

class LocalAdapter(private val fragment: BaseLinkFragment,
                   private val model: MultiClipViewModel,
                   private val maxSelectCount: Int,
                   private val mediaType:Int,
                   private val itemListener: ItemListener
) : RecyclerView.Adapter<VideoViewHolder>() {

    private companion object {
        /**
         * Used by payload binds. If the file is gone, a selected item is still passed to
         * onItemSelect first; then onFileMissing is called and the row is removed. Otherwise a
         * selected item goes to onItemSelect and an unselected one is opened with its time.
         */
        fun onThumbClick(item: LocalMediaInfo, isSelect:Boolean, adapter: LocalAdapter, position: Int, imgThumb:View) {
            val TAG = "PhotoLocalFragment"
            MLog.info(TAG, " OnClick path=${item.path}")
            if (!BasicFileUtils.isFileExisted(item.path)) {
                if(isSelect) {
                    adapter.itemListener.onItemSelect(item, position, null)
                }
                adapter.itemListener.onFileMissing()
                adapter.removeItem(position)
                return
            }
            if (isSelect) {
                adapter.itemListener.onItemSelect(item,  position, null)
            } else {
                adapter.itemListener.onItemOpen(item, item.time.toLong(), position)
            }
        }

        /**
         * Used by full binds. It differs from onThumbClick only in that a missing file never
         * reaches onItemSelect; it triggers only onFileMissing and the row's removal.
         */
        fun onThumbClickSkipSelect(item: LocalMediaInfo, isSelect: Boolean, adapter: LocalAdapter, position: Int, imgThumb:View) {
            val TAG = "PhotoLocalFragment"
            MLog.info(TAG, " OnClick path=${item.path}")
            if (!BasicFileUtils.isFileExisted(item.path)) {
                adapter.itemListener.onFileMissing()
                adapter.removeItem(position)
                return
            }
            if (isSelect) {
                adapter.itemListener.onItemSelect(item,  position, null)
            } else {
                adapter.itemListener.onItemOpen(item, item.time.toLong(), position)
            }
        }
    }

    /**
     * Backing list for every position; getItems returns this same list, not a copy.
     */
    private val items:MutableList<LocalMediaInfo> = arrayListOf()
    private val inflater = LayoutInflater.from(fragment.context)

    /**
     * The item's path is the key for the selection queries, so two items with the same path share
     * selection state.
     */
    interface ItemListener {
        fun onItemOpen(item: LocalMediaInfo, time: Long, localPick: Int)
        fun onItemSelect(item: LocalMediaInfo, localPick: Int, newDatas: Iterator<LocalMediaInfo>?)

        fun getSelectedIndex(item: String):Int
        fun isSelected(path: String):Boolean
        fun onFileMissing()
        fun isDurationVisible():Boolean
    }

    override fun getItemCount(): Int = items.size

    /**
     * Notifies only the appended tail. For example, 10 existing plus 5 new gives itemCount 15, so
     * the range starts at 15 - 5 = 10 with count 5.
     */
    fun addItems(newDatas:List<LocalMediaInfo>) {
        items.addAll(newDatas)

        val size = itemCount
        if (size > 0) {
            notifyItemRangeInserted(size - newDatas.size, newDatas.size)
        }
    }

    fun getItems() = items

    /**
     * For mediaType 1 with the model ready, the count is countPhotos() plus the imageLiveData
     * size; other types use countVideos() and videoLiveData instead. When the model is not ready,
     * both types sum the total item count with both lists. For example, ready, 2 photos and 3
     * images gives 5. The !! calls throw if either LiveData has no value yet.
     */
    fun getSelectedCount():Int {
        val size = if (mediaType == 1) {
            if (model.ready) {
                var photoCount = model.countPhotos()
                photoCount + model.imageLiveData.value!!.size
            } else {
                model.getTotalItemCount() + model.imageLiveData.value!!.size +
                        model.videoLiveData.value!!.size
            }
        } else {
            if (model.ready) {
                var videoCount = model.countVideos()
                videoCount + model.videoLiveData.value!!.size
            } else {
                model.getTotalItemCount() + model.imageLiveData.value!!.size +
                        model.videoLiveData.value!!.size
            }
        }
        return size
    }

    /**
     * Created once per adapter and reused for every order number label.
     */
    private val typeface = Typeface.create("roboto", Typeface.NORMAL)

    /**
     * A non-empty payload leaves the thumbnail and duration as they are, and only redoes the
     * badge, the dim mask and the click listener.
     */
    override fun onBindViewHolder(holder: VideoViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val item = items[position]
            val isSelect = itemListener.isSelected(item.path)
            if(isSelect) {
                // 选中状态显示
                holder.selectIcon.visibility = View.VISIBLE
                holder.selectIcon.setImageResource(R.drawable.bg_item_video_select)
                holder.thumbView.colorFilter = null
                val selectedIndex = itemListener.getSelectedIndex(item.path)
                // An index of 0 skips the label update entirely.
                if(selectedIndex != 0) {
                    holder.selectIndex.typeface = typeface
                    holder.selectIndex.visibility = View.VISIBLE
                    holder.selectIndex.text = selectedIndex.toString()
                }
            } else {
                // 取消选择状态
                holder.selectIndex.visibility = View.GONE
                holder.selectIcon.setImageResource(R.drawable.bg_item_video_unselect)
                // Once the count reaches maxSelectCount, every unselected cell is dimmed with the
                // mask colour and its select icon hidden. For example, with a max of 9 and 9
                // picked, all other cells are dimmed.
                if(getSelectedCount() >= maxSelectCount) {
                    holder.thumbView.setColorFilter(fragment.resources.getColor(R.color.video_selected_mask_color))
                    holder.selectIcon.visibility = View.INVISIBLE
                } else {
                    holder.thumbView.colorFilter = null
                    holder.selectIcon.visibility = View.VISIBLE
                }
            }
            holder.thumbView.setOnClickListener {
                // The position is captured at bind time; removeItem's full refresh rebinds the
                // rows so later taps see current positions.
                onThumbClick(item, isSelect, this@LocalAdapter, position, it)
            }
        }
    }

    /**
     * The thumbnail source is picked in order: the content uri when one exists on Q or later, then
     * an existing thumb file, then the path, and finally the default drawable.
     */
    override fun onBindViewHolder(holder: VideoViewHolder, position:Int ) {
        val item = items[position]
        item?.run {
            if (uri != null && !MediaStoreUtil.isPreQ()) {
                Axis.getService(IImageService::class.java)?.let {
                    it.universalLoadUrl(
                        uri, holder.thumbView, R.drawable.bg_default_video,
                        false, false, ImageCacheStrategy(false, DiskCacheStrategy.RESOURCE), false, -1
                    )
                }
            } else if(!StringUtils.isEmpty(thumb) && FileUtil.isFileExist(thumb)) {
                Axis.getService(IImageService::class.java)?.let {
                    it.universalLoadUrl(
                        thumb, holder.thumbView, R.drawable.bg_default_video,
                        false, false, ImageCacheStrategy(false, DiskCacheStrategy.RESOURCE), false, -1
                    )
                }
            } else if(!StringUtils.isEmpty(path)){
                Axis.getService(IImageService::class.java)?.let {
                    it.universalLoadUrl(
                        path, holder.thumbView, R.drawable.bg_default_video,
                        false, false, ImageCacheStrategy(false, DiskCacheStrategy.RESOURCE), false, -1
                    )
                }
            } else {
                holder.thumbView.setImageResource(R.drawable.bg_default_video)
            }

            val isSelect = itemListener.isSelected(item.path)
            if(isSelect) {
                // 选中状态显示
                holder.selectIcon.visibility = View.VISIBLE
                holder.selectIcon.setImageResource(R.drawable.bg_item_video_select)
                holder.thumbView.colorFilter = null
                val selectedIndex = itemListener.getSelectedIndex(item.path)
                if(selectedIndex != 0) {
                    holder.selectIndex.typeface = typeface
                    holder.selectIndex.visibility = View.VISIBLE
                    holder.selectIndex.text = selectedIndex.toString()
                }
            } else {
                // 取消选择状态
                holder.selectIndex.visibility = View.GONE
                holder.selectIcon.setImageResource(R.drawable.bg_item_video_unselect)
                if(getSelectedCount() >= maxSelectCount) {
                    holder.thumbView.setColorFilter(fragment.resources.getColor(R.color.video_selected_mask_color))
                    holder.selectIcon.visibility = View.INVISIBLE
                } else {
                    holder.thumbView.colorFilter = null
                    holder.selectIcon.visibility = View.VISIBLE
                }
            }

            // Divides time by 1000 and rounds to the nearest whole number, so 61500 becomes 62
            // before formatting.
            holder.timeText.text = TimeFormatUtil.format(Math.round(item.time.toFloat() / 1000))

            if(itemListener.isDurationVisible()) {
                holder.timeText.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so cell layout does not
                // shift.
                holder.timeText.visibility = View.INVISIBLE
            }

            holder.thumbView.setOnClickListener {
                onThumbClickSkipSelect(item, isSelect, this@LocalAdapter, position, it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = inflater.inflate(R.layout.fragment_video_grid_item, parent, false)
        return VideoViewHolder(view)
    }

    /**
     * The id is the position itself, so an item's id changes whenever a row before it is removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * notifyDataSetChanged after the removal rebinds every row, which refreshes captured click
     * positions and the dimming that depends on the selected count.
     */
    fun removeItem(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
        notifyDataSetChanged()
    }

    /**
     * A full refresh, as the new list may be shorter or longer than the old one.
     */
    fun replaceItems(newDatas:List<LocalMediaInfo>) {
        items.clear()
        items.addAll(newDatas)

        notifyDataSetChanged()
    }
}
