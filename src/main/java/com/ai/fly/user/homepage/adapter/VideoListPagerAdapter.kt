/*
 * Supplies the user's homepage pages as list fragments for one userId, and swaps them all when the
 * id changes. Page titles are mirrored in right-to-left layouts.
 */
package com.ai.fly.user.homepage.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.ai.fly.user.homepage.UserMaterialRecordListFragment
import com.ai.fly.utils.AppConfig2
import kotlin.math.abs

class VideoListPagerAdapter(private var userId: Long, fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * Read once, when the adapter is built.
     */
    private val isRtl = AppConfig2.isRtl()

    fun updateUserId(userId: Long) {
        this.userId = userId
        // This calls getItemPosition for each page, and the POSITION_NONE answer makes them be
        // built again.
        notifyDataSetChanged()
    }

    /** The pages are made again for the userId of the last updateUserId. */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE

    /** Every page gets the same list fragment for the current userId. */
    override fun getItem(position: Int): Fragment {
        return UserMaterialRecordListFragment.newInstance(userId)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        var index = position
        if (isRtl) {
            val size = count
            // This mirrors the index in right-to-left layouts. With three pages, position 0 maps
            // to 2 ("Like"). With the one page here, 1-1-0 = 0, so it stays "Comment".
            index = abs(size - 1 - position)
        }
        return when (index) {
            0 -> "Comment"
            1 -> "Customized"
            2 -> "Like"
            else -> "Like"
        }
    }

    companion object{

    }

    override fun getCount(): Int {
        // Only one page exists, so only the "Comment" title is ever used.
        return 1
    }
}
