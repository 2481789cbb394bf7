/*
 * A message screen that links its tab layout to a pager of message pages. In right-to-left layouts
 * it opens on the last tab, so the first page is the one on the right.
 */
package com.ai.fly.user.message

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.user.R
import com.ai.fly.user.message.adapter.MessagePagerAdapter
import com.ai.fly.utils.AppConfig2
import com.ai.fly.view.AppToolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayoutEx
import kotlinx.android.synthetic.main.message_activity.*

@Route(path = "/user/message")
class MessageActivity : BizBaseActivity() {

    private val isRtl: Boolean = AppConfig2.isRtl()

    override fun getLayoutId(): Int = R.layout.message_activity

    override fun initView(bundle: Bundle?) {
        mToolbar.setTitle(R.string.message)
        initToolbar(mToolbar)

        mTabLayout.setupWithViewPager(mViewPager)
        mViewPager.adapter = MessagePagerAdapter(supportFragmentManager)

        if (isRtl) {
            // With three tabs, this selects item 2.
            mViewPager.currentItem = mTabLayout.tabCount - 1
        }
    }

}
