/*
 * Shows the template maker's background categories as tabs over a ViewPager, with one fragment per
 * category. The categories list is loaded from the PHP server through CommonService's Retrofit.
 * That list backs the pager's count, pages and titles, and it is replaced as a whole on a
 * successful load. When a load fails and nothing has been shown yet, statusTv appears, and tapping
 * it loads again.
 */
package com.dralavo.templatemaker.bgcategory

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.ai.fly.base.repository.ServerApiType
import com.ai.fly.base.service.CommonService
import com.ai.fly.biz.base.BizBaseActivity
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bgcategory.bean.TmpBgCategory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_tmp_bg_category.*
import tv.athena.core.axis.Axis

/** The backgrounds of the template maker: a page ([TmpBgCategoryFragment]) per category of the server. */
class TmpBgCategoryActivity : BizBaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TmpBgCategoryActivity::class.java))
        }
    }

    private val categories = ArrayList<TmpBgCategory>()

    override fun getLayoutId() = R.layout.activity_tmp_bg_category

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.title = getString(R.string.tmp_bg_category_title)
        initToolbar(toolbar)
        // The adapter starts with an empty list, so it shows no pages until loadCategories
        // succeeds.
        contentVp.adapter = CategoryPagerAdapter(supportFragmentManager)
        tabLayout.setupWithViewPager(contentVp)
    }

    override fun initListener() {
        statusTv.setOnClickListener { loadCategories() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        loadCategories()
    }

    @SuppressLint("CheckResult")
    private fun loadCategories() {
        // The retry text is hidden before each load and shown again only through showFailure.
        statusTv.visibility = View.GONE
        // When CommonService is not registered, the method returns quietly and no load is made.
        val api = Axis.getService(CommonService::class.java)?.getRetrofit(ServerApiType.PHP)?.create(BgVideoApi::class.java) ?: return
        api.getBgVideoCate()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val list = result?.data
                // A negative code, a missing body or an empty list all count as a failure.
                if (result == null || result.code < 0 || list.isNullOrEmpty()) {
                    showFailure()
                } else {
                    categories.clear()
                    categories.addAll(list)
                    // The adapter reads the categories directly, so it must be told of the new
                    // contents.
                    contentVp.adapter?.notifyDataSetChanged()
                }
            }, { showFailure() })
    }

    private fun showFailure() {
        // A failure after categories were shown keeps the old pages and hides the retry.
        if (!isFinishing && categories.isEmpty()) {
            statusTv.visibility = View.VISIBLE
        }
    }

    private inner class CategoryPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = categories.size

        override fun getItem(position: Int): Fragment = TmpBgCategoryFragment.newInstance(categories[position])

        override fun getPageTitle(position: Int): CharSequence? = categories[position].name
    }
}
