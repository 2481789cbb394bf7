package com.ai.fly.user.homepage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ai.fly.base.service.ABTestService
import com.ai.fly.base.wup.VF.UserProfile
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.login.LoginService
import com.ai.fly.settings.SettingService
import com.ai.fly.user.R
import com.ai.fly.user.UserService
import com.ai.fly.user.homepage.adapter.VideoListPagerAdapter
import com.ai.fly.user.message.MessageActivity
import com.ai.fly.utils.AppConfig2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.dralavo.imageloader.ImageLoader
import kotlinx.android.synthetic.main.user_home_page_fragment.*
import event.LogoutEvent
import event.ProfileUpdateEvent
import notification.RefreshEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import statistics.StatisticsManager
import tv.athena.core.axis.Axis
import kotlin.math.abs

class UserHomepageFragment : BizBaseFragment(), View.OnClickListener {
    companion object {
        @JvmStatic
        fun newInstance(isHomeTab: Boolean): UserHomepageFragment {
            return UserHomepageFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("ext_is_home_tab", isHomeTab)
                }
            }
        }
    }

    private var uid: Long = 0
    private var isSelf = false
    private var isHomeTab = false
    private lateinit var mViewModel: UserHomepageViewModel
    private var adapter: VideoListPagerAdapter? = null

    override fun getRootLayoutId(): Int {
        return R.layout.user_home_page_fragment
    }

    override fun initListener() {
        mUserIconIv.setOnClickListener(this)
        mBtnSettingIv.setOnClickListener(this)
        mBtnMsgIv.setOnClickListener(this)
        mBtnBackIv.setOnClickListener(this)
        mBtnLogin.setOnClickListener(this)
    }

    /**
     * This is hysteresis. The bar switches to the collapsed style only at full collapse and back
     * to the expanded style once it is less than half collapsed. Between half and full it keeps
     * its last style, so small drags do not make it flicker.
     */
    private val offsetListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        if (abs(verticalOffset) == appBarLayout.totalScrollRange) {
            // 折叠状态
            updateTopBar(true)
        } else if (verticalOffset == 0) {
            // 展开
            updateTopBar(false)
        } else if (abs(verticalOffset) < appBarLayout.totalScrollRange / 2) {
            // 展开
            updateTopBar(false)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The uid comes from the host activity's intent first. On the home tab it is replaced by
        // the logged-in uid, because the tab's activity carries no "ext_uid".
        activity?.let { uid = it.intent.getLongExtra("ext_uid", 0) }
        isHomeTab = arguments?.getBoolean("ext_is_home_tab", false) ?: false
        if (isHomeTab) {
            uid = Axis.getService(LoginService::class.java)?.getUid() ?: 0L
        }
        mViewModel = ViewModelProviders.of(this).get(UserHomepageViewModel::class.java)
        // A uid of 0 means no uid was passed in (or, on the home tab, nobody is logged in), so the
        // page is treated as the viewer's own and shows self-only controls and login prompts.
        isSelf = (uid == 0L) or (uid == mViewModel.getUid())
        if (!isSelf) {
            mBtnMsgIv.setVisibility(View.GONE)
            mBtnSettingIv.setVisibility(View.GONE)
        }
        mBtnBackIv.setVisibility(if (isHomeTab) View.GONE else View.VISIBLE)

        adjustStatusBarHeight(mTopLayout)

        // The tabs are made once, below: a page reloaded for a new uid keeps its tab.
        mTabLayout.setupWithViewPager(mVp, false)
        adapter = VideoListPagerAdapter(uid, childFragmentManager)
        mVp.adapter = adapter
        mVp.offscreenPageLimit = 1
        if (AppConfig2.isLikeTabFirst()) {
            mVp.setCurrentItem(0)
            mTabLayout.getTabAt(0)?.customView = createTabView(0, getString(R.string.user_home_page_like))
            mTabLayout.getTabAt(1)?.customView = createTabView(0, getString(R.string.user_home_page_post))
            mTabLayout.getTabAt(2)?.customView = createTabView(0, getString(R.string.user_home_page_make))
        } else {
            mVp.setCurrentItem(0)
            mTabLayout.getTabAt(0)?.customView = createTabView(0, getString(R.string.user_home_page_make))
            mTabLayout.getTabAt(1)?.customView = createTabView(0, getString(R.string.user_home_page_post))
            mTabLayout.getTabAt(2)?.customView = createTabView(0, getString(R.string.user_home_page_like))
        }

        mAppBarLayout.addOnOffsetChangedListener(offsetListener)
        setupAppBarDragCallback()

        // With no uid there are two logged-out layouts, chosen by the AB flag. The viewer's own
        // page is drawn from the cached self profile. Another user's profile is fetched, and its
        // result arrives through the observer below.
        if (uid == 0L) {
            if (shouldShowLoginPrompt()) {
                showLoggedOutInfo()
            } else {
                showLoginTips()
            }
        } else if (isSelf) {
            updateUserInfo(mViewModel.getSelfProfile())
        } else {
            mViewModel.loadUserInfo(uid)
        }

        // Registered after the initial load call; observing the LiveData still delivers a value
        // the view model has already set.
        mViewModel.getUserProfile().observe(this, Observer {
            updateUserInfo(it)
        })
        // A missing UserService counts as zero unread messages, so the red dot stays hidden.
        mMsgRedPointIv.setVisibility(if ((Axis.getService(UserService::class.java)?.getUnreadMsgCount() ?: 0) > 0) View.VISIBLE else View.GONE)
        mTabLayout.addOnTabSelectedListener(TabSelectedListener())
        // Registered here and unregistered in onDestroy, so events may reach the fragment after
        // its view is gone. The top-bar updates use safe calls for that reason.
        EventBus.getDefault().register(this)
    }

    /**
     * imgRes is passed as 0 by every caller here, which clears the icon image.
     */
    private fun createTabView(imgRes: Int, text: String): LinearLayout {
        val view = LayoutInflater.from(activity).inflate(R.layout.user_home_tab_custom_layout, null)
        val tabIconIv = view.findViewById<ImageView>(R.id.tab_icon_iv)
        val tabTextTv = view.findViewById<TextView>(R.id.tab_text_tv)

        tabIconIv.setImageResource(imgRes)
        tabTextTv.text = text
        return view as LinearLayout
    }

    /**
     * Dragging the app bar is allowed only while logged in. The layout may have no behavior yet,
     * so a default AppBarLayout.Behavior is installed before the callback is attached.
     */
    private fun setupAppBarDragCallback() {
        val layoutParams = mAppBarLayout.getLayoutParams() as CoordinatorLayout.LayoutParams
        if (layoutParams.behavior == null) {
            layoutParams.behavior = AppBarLayout.Behavior()
        }
        val behavior = layoutParams.behavior as AppBarLayout.Behavior
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return mViewModel.isLoggedIn()
            }
        })
    }


    /**
     * A touch inside the pager counts as "outside" only when the first page is showing. Any touch
     * outside the pager's window bounds returns true.
     */
    fun isOutsideViewPager(x: Float, y: Float): Boolean {
        val location = IntArray(2)
        mVp.getLocationInWindow(location)
        // The bounds checks are strict, so a touch exactly on the pager's edge counts as outside.
        val isCoverContentVp = x > location[0] && x < location[0] + mVp.width && y > location[1] && y < location[1] + mVp.height
        if (isCoverContentVp) {
            val currentPosition = mVp.getCurrentItem()
            return currentPosition == 0
        }
        return true
    }

    /**
     * The login button is shown only when the postMoment AB flag equals 1 and the user is not
     * logged in. A missing AB or login service reads as "flag off" and "not logged in"
     * respectively.
     */
    private fun shouldShowLoginPrompt(): Boolean {
        val isAbOpen = Axis.getService(ABTestService::class.java)?.getCurAbInfo()?.postMoment == 1
        return isAbOpen && Axis.getService(LoginService::class.java)?.isLogin() != true
    }

    private fun updateTopBar(collapsed: Boolean) {
        if (collapsed) {
            mTopNicknameTv?.visibility = View.VISIBLE
            mBtnBackIv?.setImageResource(R.drawable.ic_app_back)
        } else {
            mTopNicknameTv?.visibility = View.GONE
            mBtnBackIv?.setImageResource(R.drawable.ic_app_back_white)
        }
    }

    private fun showLoggedOutInfo() {
        mUnloginLayout.setVisibility(View.GONE)
        mUserIdTv.setVisibility(View.VISIBLE)
        mBtnMsgIv.visibility = View.GONE
        mUserIdTv.visibility = View.GONE
        mNicknameTv.visibility = View.GONE
        mUserIconIv.setImageResource(R.drawable.user_user_default_icon)
        mBtnLogin.visibility = View.VISIBLE
    }

    /**
     * A null profile is ignored, so the previous info stays on screen. Nickname and icon fields
     * may be null, in which case the ID text shows "null" and the default icon is used.
     */
    private fun updateUserInfo(profile: UserProfile?) {
        if (profile == null) {
            return
        }
        mUnloginLayout.visibility = View.GONE
        mUserIdTv.visibility = View.VISIBLE
        if (isSelf) {
            mBtnMsgIv.visibility = View.GONE
        }
        mNicknameTv.visibility = View.VISIBLE
        mUserIdTv.visibility = View.VISIBLE
        mBtnLogin.visibility = View.GONE
        mUserIdTv.text = "ID: ${profile.tBase?.lUid}"
        mNicknameTv.text = profile.tBase?.sNickname
        ImageLoader.with(this)
                .load(mUserIconIv, profile.tBase?.sIcon, R.drawable.user_user_default_icon)
        mTopNicknameTv.text = profile.tBase?.sNickname
    }

    private fun showLoginTips() {
        mUnloginLayout.visibility = View.VISIBLE
        mUserIdTv.visibility = View.GONE
        mBtnMsgIv.visibility = View.GONE
        mNicknameTv.setText(R.string.user_top_login_tips)
        mUserIconIv.setImageResource(R.drawable.user_user_default_icon)
    }

    fun adjustStatusBarHeight(topView: View) {
        // The system status_bar_height dimen is read and added on top of the existing top margin.
        // Each call adds it again, so this must run only once per view.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight: Int = resources.getDimensionPixelSize(resourceId)

        val layoutParams = topView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + statusBarHeight,
                layoutParams.rightMargin, layoutParams.bottomMargin)
    }

    override fun onClick(v: View?) {
        if (v == mBtnBackIv) {
            activity?.finish()
        } else if (v == mBtnSettingIv) {
            activity?.let {
                Axis.getService(SettingService::class.java)?.gotoSetting(it)
            }
        } else if (v == mBtnMsgIv) {
            activity?.let {
                if (mViewModel.isLoggedIn()) {
                    StatisticsManager.getInstance().onEvent("UserHomepageMsgBtnClick")
                    it.startActivity(Intent(it, MessageActivity::class.java))
                } else {
                    Axis.getService(LoginService::class.java)?.gotoLogin(it, "ME")
                }
            }
        } else if (v == mUserIconIv) {
            // The avatar and login button start a login only on the viewer's own page and only
            // while logged out; otherwise the tap does nothing.
            if (isSelf) {
                if (!mViewModel.isLoggedIn()) {
                    Axis.getService(LoginService::class.java)?.gotoLogin(activity, "ME")
                    StatisticsManager.getInstance().onEvent("MeLoginBtnClick")
                }
            }
        } else if (v == mBtnLogin) {
            if (isSelf) {
                if (!mViewModel.isLoggedIn()) {
                    // This assumes the fragment's context is an Activity; the cast throws if it is
                    // not attached.
                    Axis.getService(LoginService::class.java)?.gotoLogin(context as Activity, "ME")
                    StatisticsManager.getInstance().onEvent("MeLoginBtnClick")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ProfileUpdateEvent) {
        // Only the viewer's own page follows login and logout; another user's page keeps its uid.
        if (!isSelf) return
        // If the event carries no uid, fall back to the view model's current uid, so the adapter
        // never gets switched to a null user.
        uid = event.userProfile?.tBase?.lUid ?: mViewModel.getUid()
        // The pager lists were built with the old uid (0 when logged out), so they are pointed at
        // the new user here.
        adapter?.updateUserId(uid)
        updateUserInfo(mViewModel.getSelfProfile())
        Axis.getService(UserService::class.java)?.doGetUnreadMsg()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LogoutEvent) {
        if (!isSelf) return
        // Reset to the uid 0 "no user" state, so the page renders as the logged-out self view, the
        // same as on first open without a login.
        uid = 0
        adapter?.updateUserId(uid)
        // Dragging is disabled when logged out (see canDrag), so the bar is expanded first.
        // Otherwise a collapsed bar could not be dragged back open by the user.
        mAppBarLayout.setExpanded(true)
        mMsgRedPointIv.visibility = View.GONE
        if (shouldShowLoginPrompt()) {
            showLoggedOutInfo()
        } else {
            showLoginTips()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(refreshEvent: RefreshEvent) {
        refreshEvent.amountRsp?.let { count ->
            mMsgRedPointIv.visibility = if (count.iAmount > 0) View.VISIBLE else View.GONE
        }
    }

    class TabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }

}
