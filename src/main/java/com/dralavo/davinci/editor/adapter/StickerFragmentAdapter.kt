/*
 * Feeds a view pager of sticker categories. Only entries with both an id and a name become pages,
 * and each page is a StickerListFragment for its category.
 */
package com.dralavo.davinci.editor.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dralavo.davinci.editor.StickerListFragment
import com.dralavo.davinci.editor.module.bean.CategoryItem

class StickerFragmentAdapter(fm: FragmentManager, behavior: Int) :
    FragmentStatePagerAdapter(fm, behavior) {
    private val categories = mutableListOf<CategoryItem>()

    fun setCategories(categories: List<CategoryItem>?) {
        this.categories.clear()
        // A null or empty list leaves the pager with zero pages, since the previous entries were
        // cleared first.
        if (categories != null && categories.isNotEmpty()) {
            this.categories.addAll(categories.filter { it.cateId != null && it.cateName != null })
        }
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return categories[position].cateName
    }

    override fun getItem(position: Int): Fragment {
        val typeId = categories[position].cateId ?: "null"
        // The flag is true only for page 0. For example, in a three-category pager, pages 1 and 2
        // receive false.
        return StickerListFragment.newInstance(typeId, position == 0)
    }

    override fun getCount(): Int {
        return categories.size
    }

}
