/*
 * Feeds a view pager of background categories. setCategories keeps only entries that have both an
 * id and a name, then refreshes the pager. Each page is a fresh BgListFragment built for its
 * category.
 */
package com.dralavo.davinci.editor.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dralavo.davinci.editor.BgListFragment
import com.dralavo.davinci.editor.module.bean.CategoryItem

class BgFragmentAdapter(fm: FragmentManager, behavior: Int) :
    FragmentStatePagerAdapter(fm, behavior) {
    private val categories = mutableListOf<CategoryItem>()

    fun setCategories(categories: List<CategoryItem>?) {
        this.categories.clear()
        // A null or empty list leaves zero pages, because the old entries were already cleared.
        if (categories != null && categories.isNotEmpty()) {
            this.categories.addAll(categories.filter { it.cateId != null && it.cateName != null })
        }
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The pager asks only for positions below getCount, so the index stays within the filtered
        // list.
        return categories[position].cateName
    }

    override fun getItem(position: Int): Fragment {
        val typeId = categories[position].cateId ?: "null"
        // Only page 0 gets lock control and only page 1 refreshes. For example, with three
        // categories, page 2 gets neither.
        return BgListFragment.newInstance(
            cateId = typeId,
            needLockControl = position == 0,
            needRefresh = position == 1
        )
    }

    override fun getCount(): Int {
        return categories.size
    }


}
