package com.dralavo.templatemaker.ui.effectpanel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ai.material.pro.bean.EffectCategory

class TmEffectMainPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var effectCateList :List<EffectCategory> = ArrayList()
    fun setEffectCateList(effectCateList: List<EffectCategory>) {
        this.effectCateList = effectCateList
        // Notifies the pager so it re-reads the count and titles for the new category list.
        notifyDataSetChanged()
    }

    fun getEffectCateList() = effectCateList

    override fun getCount(): Int {
        return effectCateList.size
    }

    override fun getItem(position: Int): Fragment {
        val type = effectCateList[position].type
        // Each page gets a new fragment for its category type.
        return TmEffectItemFragment.newInstance(type ?: "")
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return effectCateList[position].name
    }

    /**
     * A page's fragment is kept under its category, so a new list with other categories gets
     * their own pages rather than the fragments of the old positions.
     */
    override fun getItemId(position: Int): Long = effectCateList[position].type.hashCode().toLong()

    override fun getItemPosition(item: Any): Int = POSITION_NONE
}
