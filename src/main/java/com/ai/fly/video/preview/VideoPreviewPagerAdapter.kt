/*
 * Gives a fragment-state pager one fragment per moment from the base adapter's current list. The
 * moment id serves as both the diff key and the page item id, and containsItem checks ids against
 * the same list. List changes go to one optional listener.
 */
package com.ai.fly.video.preview

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import com.ai.fly.base.wup.VF.MomentWrap

/**
 * Video preview pager adapter.
 */
class VideoPreviewPagerAdapter(fragmentActivity: FragmentActivity) : BaseFragmentStateAdapter<MomentWrap>(fragmentActivity) {

    /**
     * Moments match when their ids are equal, and contents use the same test, so a moment whose
     * fields change but whose id stays the same counts as unchanged.
     */
    private val diffCallback: DiffUtil.ItemCallback<MomentWrap> = object : DiffUtil.ItemCallback<MomentWrap>() {
        override fun areItemsTheSame(oldItem: MomentWrap, newItem: MomentWrap): Boolean {
            return oldItem.lMomId == newItem.lMomId
        }

        override fun areContentsTheSame(oldItem: MomentWrap, newItem: MomentWrap): Boolean {
            return areItemsTheSame(oldItem, newItem)
        }

    }

    init {
        itemCallback = diffCallback
    }

    companion object {}

    /**
     * Must be set before any regular video page is created, or reading it throws.
     */
    lateinit var enterFrom: String

    private var listener: OnCurrentListChangedListener? = null

    override fun containsItem(itemId: Long): Boolean = containsMoment(itemId)

    override fun getItemId(position: Int): Long = momentListData[position].lMomId

    override fun createFragment(position: Int): Fragment {
        val wrap: MomentWrap = momentListData[position]
        // Wrap type 1 with an operator ad of type 2 gets its own page
        return if(wrap.iWrapType == 1
                && wrap.tOperAd?.iType == 2 ){
            // Ad pages use a fixed enter-from value instead of enterFrom.
            OperAdPreviewItemFragment.newInstance("enter_from_callmev2", momentListData[position])
        }else{
            VideoPreviewItemFragment.newInstance(enterFrom, momentListData[position])
        }
    }

    override fun getItemCount(): Int = momentListData.size

    fun getItemAt(position: Int): MomentWrap? {
        // Out-of-range positions such as -1 or size return null instead of throwing.
        return if (position in 0 until momentListData.size) {
            momentListData[position]
        } else {
            null
        }
    }

    private fun containsMoment(momentId: Long): Boolean {
        return momentListData.any { momentId ==  it.lMomId }
    }

     val momentListData: ArrayList<MomentWrap>
        get() = currentList as? ArrayList ?: arrayListOf()

    override fun onCurrentListChanged(previousList: List<MomentWrap>, currentList: List<MomentWrap>) {
        listener?.onCurrentListChanged(previousList, currentList)
    }

    fun setOnCurrentListChangedListener(listener: OnCurrentListChangedListener?) {
        this.listener = listener
    }

    interface OnCurrentListChangedListener {
        fun onCurrentListChanged(previousList: List<MomentWrap>, currentList: List<MomentWrap>)
    }
}
