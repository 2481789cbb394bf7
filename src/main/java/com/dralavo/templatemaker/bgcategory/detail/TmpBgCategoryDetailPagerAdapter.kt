/*
 * Shows a list of IVideoData items as a swipeable pager, with one TmpBgCategoryDetailFragment per
 * item, built with the categoryId set on the adapter. Item ids serve as stable ids, and the diff
 * callback uses them too, so fragments are matched to items by id and not by position. List
 * changes are passed on to the one listener registered through setOnCurrentListListener.
 */
package com.dralavo.templatemaker.bgcategory.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import com.dralavo.templatemaker.bean.IVideoData

class TmpBgCategoryDetailPagerAdapter(
    fragmentActivity: FragmentActivity
) : BaseFragmentStateAdapter<IVideoData>(fragmentActivity = fragmentActivity) {

    interface OnCurrentListChangedListener {
        fun onCurrentListChanged(previousList: List<IVideoData>, currentList: List<IVideoData>)
    }

    /**
     * Contents count as equal whenever ids match, so an item that keeps its id but has changed
     * fields is not treated as changed.
     */
    val itemCallBack = object : DiffUtil.ItemCallback<IVideoData>() {
        override fun areItemsTheSame(
            oldItem: IVideoData,
            newItem: IVideoData
        ): Boolean {
            return oldItem.id() == newItem.id()
        }

        override fun areContentsTheSame(
            oldItem: IVideoData,
            newItem: IVideoData
        ): Boolean {
            return areItemsTheSame(oldItem, newItem)
        }
    }

    /**
     * Gives a new empty ArrayList whenever currentList is not an ArrayList, so the size reads 0 in
     * that case.
     */
    val currentItems: ArrayList<IVideoData>
        get() = currentList as? ArrayList<IVideoData> ?: ArrayList()

    private var currentListListener: OnCurrentListChangedListener? = null

    init {
        setItemCallback(itemCallBack)
    }

    /**
     * Returns null outside 0 until size, e.g. position 3 when there are 3 items.
     */
    fun getItemAt(position: Int): IVideoData? {
        if (position < 0 || position >= currentItems.size) {
            return null
        }

        return currentItems[position]
    }

    fun containsId(id: Long): Boolean {
        return currentItems.find { it.id() == id } != null
    }

    fun setOnCurrentListListener(listener: OnCurrentListChangedListener) {
        this.currentListListener = listener
    }

    override fun getItemCount(): Int = currentItems.size

    override fun onCurrentListChanged(previousList: List<IVideoData>, currentList: List<IVideoData>) {
        currentListListener?.onCurrentListChanged(previousList, currentList)
    }

    var categoryId: String? = null

    /**
     * An out-of-range position gives 0L rather than throwing.
     */
    override fun getItemId(position: Int): Long {
        val item = getItemAt(position) ?: return 0L
        return item.id()
    }

    /**
     * Uses the same id test as getItemId, so an id reported for a position is found here while its
     * item is still in the list.
     */
    override fun containsItem(itemId: Long): Boolean = containsId(itemId)

    override fun createFragment(position: Int): Fragment {
        // A null category becomes an empty string; the position is indexed with no bounds check.
        val categoryId = this.categoryId
        return TmpBgCategoryDetailFragment.newInstance(categoryId ?: "", currentItems[position])
    }
}
