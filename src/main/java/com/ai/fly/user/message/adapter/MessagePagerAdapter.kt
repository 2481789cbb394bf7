/*
 * Pager with exactly two MessageFragment pages: type 2 under the comment title and type 4 under
 * the like title. getItem and getPageTitle use the same position mapping, so each tab label
 * matches its page. When the RTL flag, read once at construction, is set, the order is mirrored.
 */
package com.ai.fly.user.message.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ai.fly.user.R
import com.ai.fly.user.message.MessageFragment
import com.ai.fly.utils.AppConfig2

import kotlin.math.abs

import resource.ResourceUtils

class MessagePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    private var isRtl = AppConfig2.isRtlLayout()

    override fun getItem(position: Int): Fragment {
        // in RTL layouts the tab order is mirrored
        val pos = if (isRtl){
            // Mirrors two positions: position 0 gives abs(-1) = 1, and position 1 gives abs(0) =
            // 0.
            val pos = position - 2
            abs(pos + 1)
        }else{
            position
        }
        // Mapped index 0 is the comment page (type 2); any other index is the like page (type 4).
        return if (pos == 0){
            MessageFragment.newInstance(2)
        }else{
            MessageFragment.newInstance(4)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val pos = if (isRtl){
            val pos = position - 2
            abs(pos + 1)
        }else{
            position
        }
        return if (pos == 0){
            ResourceUtils.getString(R.string.comment)
        }else{
            ResourceUtils.getString(R.string.like)
        }
    }

    override fun getCount(): Int {
        return 2
    }

}
