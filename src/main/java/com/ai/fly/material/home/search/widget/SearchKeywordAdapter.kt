/*
 * Shows a list of SearchHotWords as keyword chips through BaseAdapter. An item of type 2 is an
 * expand handle, drawn as a handle icon instead of text. When expandable is true, a long press on
 * a type 0 word records it in expandedPosition and shows its delete icon. Clicks and deletions go
 * to the two listeners, which receive the adapter itself so one shared listener can tell adapters
 * apart. The adapter keeps the list passed to setItems rather than copying it, so its removals and
 * inserts change that same list.
 */
package com.ai.fly.material.home.search.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.ai.fly.material.home.R
import com.ai.fly.material.home.bean.SearchHotWords

class SearchKeywordAdapter(
    private val context: Context,
    private val expandable: Boolean = false
) : BaseAdapter() {
    private var items: ArrayList<SearchHotWords>? = null
    private var deleteListener: ((adapter: SearchKeywordAdapter, keyword: String) -> Boolean)? = null
    private var itemClickListener: ((adapter: SearchKeywordAdapter, item: SearchHotWords?, position: Int) -> Boolean)? =
        null
    /**
     * -1 means no row is expanded. At most one row is expanded at a time, because a long press
     * only sets this value while it is negative.
     */
    var expandedPosition = -1

    fun setDeleteListener(listener: ((adapter: SearchKeywordAdapter, keyword: String) -> Boolean)?) {
        this.deleteListener = listener
    }

    fun setItemClickListener(listener: ((adapter: SearchKeywordAdapter, item: SearchHotWords?, position: Int) -> Boolean)?) {
        this.itemClickListener = listener
    }

    fun clearExpanded() {
        expandedPosition = -1
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): SearchHotWords? {
        return items?.get(position)
    }

    override fun getItemId(position: Int): Long {
        return items?.get(position)?.id ?: 0
    }

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView: View? = convertView
        // A recycled view is reused. Otherwise the layout is inflated without a parent.
        convertView = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.search_hot_words_item_layout, null)
        convertView?.let {
            val wordsTv = it.findViewById<TextView>(R.id.words_tv)
            val deleteIv = it.findViewById<ImageView>(R.id.btn_delete_iv)
            val handleIv = it.findViewById<ImageView>(R.id.btn_expand_handle_iv)
            val item = items?.get(position)
            wordsTv?.text = item?.keyword
            // Delete and word/handle visibility is recomputed on every bind, because a recycled
            // view keeps whatever state its previous row left.
            if (position == expandedPosition) {
                deleteIv?.visibility = View.VISIBLE
            } else {
                deleteIv?.visibility = View.GONE
            }
            if (item?.type == 2) {
                wordsTv?.visibility = View.GONE
                handleIv?.visibility = View.VISIBLE
            } else {
                wordsTv?.visibility = View.VISIBLE
                handleIv?.visibility = View.GONE
            }
            // The item is removed from the list before the listener gets its keyword, and the
            // listener's Boolean result is ignored.
            deleteIv?.setOnClickListener {
                items?.removeAt(position)
                item?.keyword?.let { keyword ->
                    deleteListener?.invoke(this, keyword)
                }
                notifyDataSetChanged()
                it.visibility = View.GONE
            }
            val clickListener = View.OnClickListener {
                // While a row is expanded, tapping a normal word only collapses it and does not
                // reach itemClickListener. Taps on a handle (type 2) still pass through.
                if (expandedPosition >= 0 && item?.type != 2) {
                    clearExpanded()
                    return@OnClickListener
                }
                itemClickListener?.invoke(this, item, position);
            }
            handleIv.setOnClickListener(clickListener)
            wordsTv.setOnClickListener(clickListener)
            wordsTv?.setOnLongClickListener {
                if (expandable) {
                    if (item?.type == 0 && expandedPosition < 0) {
                        expandedPosition = position
                        // The icon is shown directly on this view without notifyDataSetChanged,
                        // while expandedPosition keeps it shown on later rebinds.
                        deleteIv.visibility = View.VISIBLE
                    }
                }
                true
            }
        }
        return convertView
    }

    fun setItems(items: ArrayList<SearchHotWords>?) {
        this.items = items
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        items?.removeAt(position)
        notifyDataSetChanged()
    }

    fun insertItem(index: Int, item: SearchHotWords) {
        // An insert happens only when index is below the current size; it never appends. With 5
        // items, index 4 inserts and index 5 is skipped.
        if ((items?.size ?: 0) > index) {
            items?.add(index, item)
            notifyDataSetChanged()
        }
    }

    fun removeExpandWord() {
        // Only the first handle is removed. No refresh is triggered here, so a later
        // notifyDataSetChanged is needed to redraw.
        items?.forEach {
            if (it.type == 2) {
                items?.remove(it)
                return
            }
        }
    }
}
