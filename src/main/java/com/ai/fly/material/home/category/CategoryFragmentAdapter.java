/*
 * Backs a ViewPager with one page per sub category. The list is kept by reference, so its size and
 * order at call time decide the count, the fragments and the titles. Only the page on screen is
 * resumed.
 */
package com.ai.fly.material.home.category;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ai.fly.material.home.bean.MaterialSubCategory;

import java.util.List;

/**
 * One MaterialCategoryFragment page per sub category of a category, titled with the sub category's
 * name.
 */
public class CategoryFragmentAdapter extends FragmentPagerAdapter {

    private final String categoryType;
    private final List<MaterialSubCategory> subCategories;

    public CategoryFragmentAdapter(String categoryType, List<MaterialSubCategory> subCategories, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.categoryType = categoryType;
        this.subCategories = subCategories;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when it has no fragment for the position, so later list
        // changes do not reach a page that already exists.
        return MaterialCategoryFragment.newInstance(categoryType, subCategories.get(position).type);
    }

    @Override
    public int getCount() {
        return subCategories.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return subCategories.get(position).name;
    }
}
