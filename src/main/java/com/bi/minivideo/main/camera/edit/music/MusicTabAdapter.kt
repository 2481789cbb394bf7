/*
 * Shows music category tabs in a RecyclerView and keeps one tab highlighted. Callers must set the
 * tab list and the click listener before the list is laid out or a tab is tapped. A tap repaints
 * the old and new rows and reports the chosen tab's id to the listener.
 */
package com.bi.minivideo.main.camera.edit.music

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.record.game.http.EditMusicDataResult

class MusicTabAdapter : RecyclerView.Adapter<MusicTabAdapter.ViewHolder>() {

    /**
     * Starts at 0, so the first tab is highlighted before any tap.
     */
    private var selectedPosition = 0
    private lateinit var tabData: List<EditMusicDataResult.MusicTabInfo>
    private lateinit var itemClickListener: OnTabClickListener

    companion object

    fun setTabData(tabData: List<EditMusicDataResult.MusicTabInfo>?) {
        // A null list becomes empty, so getItemCount returns 0 instead of failing on an unset
        // list.
        this.tabData = tabData ?: ArrayList()
        notifyDataSetChanged()
    }

    fun setOnTabClickListener(listener: OnTabClickListener) {
        itemClickListener = listener
    }

    fun selectTab(position: Int) {
        // Tapping the tab that is already selected does nothing, so the listener is not called
        // again.
        if(position == selectedPosition) {
            return
        }

        // Both the old and the new row are rebound, so onBindViewHolder recolours each of them.
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(selectedPosition)

        // Passes the tab's id rather than its index, and throws if no listener has been set yet.
        itemClickListener.onTabSelected(tabData[selectedPosition].id)
    }

    override fun getItemCount(): Int {
        return tabData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicTabAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.edit_music_tab_item, parent,false))
    }

    override fun onBindViewHolder(holder: MusicTabAdapter.ViewHolder, position: Int) {
        holder.nameView.text = tabData[position].name
        holder.nameView.setOnClickListener {
            // The lambda keeps the position from bind time.
            selectTab(position)
        }
        updateTabColor(holder, position == selectedPosition)
    }

    class ViewHolder(v:View):RecyclerView.ViewHolder(v) {
        val nameView:TextView = v.findViewById(R.id.music_tab_item_name)
    }

    interface OnTabClickListener {
        fun onTabSelected(position: Int)
    }

    fun updateTabColor(holder: MusicTabAdapter.ViewHolder?, isSelected: Boolean) {
        // A null holder is ignored.
        holder?.let {
            val color = holder.nameView.resources.getColor(
                if(isSelected) R.color.common_orange_theme_color else R.color.black_0_8_apha
            )
            holder.nameView.setTextColor(color)
        }

    }
}
