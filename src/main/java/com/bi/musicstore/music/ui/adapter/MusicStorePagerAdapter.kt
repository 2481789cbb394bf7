/*
 * Feeds a ViewPager two fixed tabs: local music and featured music. Their titles come from string
 * resources. getCount and getPageTitle read the same ordered category list. getItem maps each
 * position's category to a fragment by identity, creates it once and then reuses it from a cache
 * keyed by position. The data property returns a copy of that list, so callers cannot change the
 * tabs.
 */
package com.bi.musicstore.music.ui.adapter

import android.content.Context
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.ui.MSBaseFragment
import com.bi.musicstore.music.ui.MusicFeaturedFragment
import com.bi.musicstore.music.ui.MusicLocalFragment

/**
 * 音乐商店FragmentPagerAdapter
 */
internal class MusicStorePagerAdapter(ctx: Context, fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val localCat: MusicCategory = MusicCategory(0, ctx.getString(R.string.music_store_local_music_tab_name), "")
    private val featuredCat: MusicCategory = MusicCategory(0, ctx.getString(R.string.music_store_default_music_tab_name), "")

    /**
     * Insertion order fixes tab positions: 0 is local, 1 is featured.
     */
    private val menuList: ArrayList<MusicCategory> = ArrayList<MusicCategory>().apply {
        add(0, localCat)
        add(1, featuredCat)
    }

    private val fragments = SparseArray<Fragment>()

    override fun getCount(): Int {
        return menuList.size
    }

    override fun getItem(position: Int): Fragment {
        // Repeated calls for one position return the instance created the first time.
        if (fragments[position] != null) {
            return fragments[position]
        }
        val cat = menuList[position]
        val f: MSBaseFragment
        // Identity comparison (===) ties each branch to the exact instance in menuList rather than
        // to its field values.
        f = if (cat === localCat) {
            MusicLocalFragment.newInstance()
        } else if (cat === featuredCat) {
            MusicFeaturedFragment.newInstance(cat)
        } else {
            return Fragment()
        }
        fragments.put(position, f)
        return f
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return menuList[position].name
    }

    /**
     * Returns a new list on each read, so edits by callers never reach menuList.
     */
    val data: ArrayList<MusicCategory>
        get() = ArrayList(menuList)
}
