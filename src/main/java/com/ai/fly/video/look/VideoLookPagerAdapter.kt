/*
 * Supplies ViewPager2 with one VideoLookItemFragment per moment, keyed by lMomId so that a
 * fragment's saved state follows its moment rather than its position. Assigning a new
 * momentListData redraws every page, while removeMoment removes a single page. enterFrom must be
 * set before the first createFragment, or the lateinit read throws.
 */
package com.ai.fly.video.look

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ai.fly.base.wup.VF.MomentWrap

class VideoLookPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {


    var momentListData:ArrayList<MomentWrap> = ArrayList<MomentWrap>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return momentListData.size
    }

    override fun createFragment(position: Int): Fragment {
        return VideoLookItemFragment.getInstance(enterFrom, momentListData[position])
    }

    override fun getItemId(position: Int): Long {
        return this.momentListData[position].lMomId
    }

    /**
     * Works with getItemId so that FragmentStateAdapter can discard fragments whose moment has
     * left the list.
     */
    override fun containsItem(itemId: Long): Boolean {
        return containsMoment(itemId)
    }

    lateinit var enterFrom: String

    /**
     * This is a linear scan over the list on every call.
     */
    fun containsMoment(lMomId: Long) : Boolean {
        return momentListData.any { moment -> moment.lMomId == lMomId }
    }

    /**
     * indexOf relies on MomentWrap equality. The index is taken before removal so that
     * notifyItemRemoved gets the old position, and a wrap that is not in the list is ignored.
     */
    fun removeMoment(momentWrap: MomentWrap) {
        val removePosition = momentListData.indexOf(momentWrap)
        if (removePosition>=0) {
            momentListData.remove(momentWrap)
            notifyItemRemoved(removePosition)
        }
    }
}
