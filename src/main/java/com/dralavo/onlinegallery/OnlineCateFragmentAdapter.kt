/*
 * Supplies one OnlineGalleryItemFragment per category to a ViewPager, with each category's name as
 * its tab title. Assigning onlineCateList refreshes the pager, and every page built afterwards is
 * given the current resourceConfig.
 */
package com.dralavo.onlinegallery

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dralavo.onlinegallery.bean.OnlineImageCate
import com.yy.bimodule.resourceselector.resource.ResourceConfig

class OnlineCateFragmentAdapter(private val fragmentManager: FragmentManager)
    : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Read only when getItem builds a page, so it must be set before the pager first asks for
     * fragments.
     */
    var resourceConfig: ResourceConfig? = null

    /**
     * 分类列表
     */
    var onlineCateList: List<OnlineImageCate> = ArrayList()
        set(value) {
            field = value
            // Every assignment, even of an equal list, makes the pager recount and rebind its
            // pages.
            notifyDataSetChanged()
        }

    override fun getPageTitle(position: Int): CharSequence? {
        return onlineCateList[position].name
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
        val transaction = fragmentManager.beginTransaction()
        transaction.commitAllowingStateLoss()
    }

    override fun getItem(position: Int): Fragment {
        val onlineImageCate = onlineCateList[position]
        // FragmentPagerAdapter calls this only when no fragment for this position exists yet in
        // the fragment manager.
        return OnlineGalleryItemFragment.newInstance(onlineImageCate, resourceConfig)
    }

    override fun getCount(): Int = onlineCateList.size
}
