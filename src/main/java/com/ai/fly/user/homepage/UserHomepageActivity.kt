/*
 * Hosts the user homepage fragment and adds a swipe-right gesture that closes the page.
 * dispatchTouchEvent runs handleTouchEvent on every event before normal dispatch. When
 * handleTouchEvent returns true, the views never see that event. The down point, velocity tracker
 * and flags persist across a gesture: DOWN and UP/CANCEL reset them, and MOVE may start a swipe.
 * Once started, the swipe finishes the activity on a fast fling or a long enough drag. start() and
 * finish() pair slide animations for entering and leaving.
 */
package com.ai.fly.user.homepage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.VelocityTracker

import com.ai.fly.biz.base.BizBaseActivity
import com.ai.fly.user.R
import com.bi.basesdk.util.ScreenUtil
import com.yy.mobile.ui.utils.DimensUtils

import kotlin.math.abs

class UserHomepageActivity : BizBaseActivity() {
    private lateinit var userHomepageFragment: UserHomepageFragment
    private var downX = 0f
    private var downY = 0f
    private var swipeStarted = false
    private var swipeFinished = false
    private var slopExceeded = false  //是否达到了 Touch Slop，防止 touch 事件获取过于灵敏
    private var edgeLeft = 0
    private var velocityTracker: VelocityTracker = VelocityTracker.obtain()
    /**
     * Computed once on first use. With edgeLeft 0 and a 1080 px screen this is 1080, so
     * isOutsideEdge is false for any x from 0 to 1080.
     */
    private val edgeRight by lazy { ScreenUtil.getScreenWidth(this) - edgeLeft }
    override fun getLayoutId(): Int = R.layout.user_home_page_activity

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        if (null == savedInstanceState) {
            userHomepageFragment = UserHomepageFragment.newInstance(false)
            supportFragmentManager?.apply {
                beginTransaction()?.apply {
                    replace(
                        R.id.user_page_fl,
                        userHomepageFragment,
                        UserHomepageFragment::class.java.simpleName
                    )
                }?.commitAllowingStateLoss()
            }
        } else {
            // After recreation the fragment manager restores the fragment, so it is found by tag
            // instead of replaced. The lateinit field must be set here because onActivityResult
            // and isFragmentTouched read it.
            supportFragmentManager?.apply {
                (findFragmentByTag(UserHomepageFragment::class.java.simpleName) as UserHomepageFragment?)?.let {
                    userHomepageFragment = it
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        userHomepageFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun requestActivityFeature(): Int {
        return 192
    }

    /**
     * 判断本次 touch 事件是否匹配右滑返回手势：超过 Touch Slop、满足速度与方向条件且触点在 ViewPager 之外时开始滑动
     * <br></br> 滑动速度或距离达到阈值后关闭页面，抬起时分发 ACTION_CANCEL 事件
     * <br></br> 返回 true 表示拦截本次事件
     */
    private fun handleTouchEvent(ev: MotionEvent): Boolean {
        var isTouch = false
        // A downX of 0 marks "no origin yet", so the first event after a reset records the origin,
        // whatever its action.
        if (downX == 0f) {
            downX = ev.rawX
            downY = ev.rawY
        }
        velocityTracker.addMovement(ev)
        if (ev.action == MotionEvent.ACTION_DOWN) {
            swipeStarted = false
            swipeFinished = false
            slopExceeded = false
        } else if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            // The flags are cleared below, so this call returns false and the rewritten CANCEL
            // reaches super.dispatchTouchEvent. Child views then drop the touch instead of seeing
            // a release.
            if (swipeFinished) {
                ev.action = MotionEvent.ACTION_CANCEL
            }
            downX = 0f
            downY = 0f
            swipeStarted = false
            swipeFinished = false
            slopExceeded = false
        } else if (ev.action == MotionEvent.ACTION_MOVE) {
            // Velocities are in pixels per second from here on.
            velocityTracker.computeCurrentVelocity(1000)
            val extraSlop = DimensUtils.dip2pixel(this, 15f)
            val xDistance = abs(ev.rawX - downX)
            val yDistance = abs(ev.rawY - downY)
            // A swipe can only start from a down point inside the edge range and with horizontal
            // speed above 100 px/s.
            if (!isOutsideEdge(downX) && abs(velocityTracker.xVelocity) > 100) {
                if (xDistance > extraSlop || yDistance > extraSlop) {
                    // Only the first move past the slop decides. slopExceeded is set afterwards,
                    // so if that move does not start a swipe, later moves in the same gesture
                    // cannot.
                    if (!slopExceeded && !swipeStarted) {
                        // Example: yVelocity 300 and xVelocity 500 give 0.6, under 0.8, so the
                        // move is mostly horizontal. A positive xVelocity means rightward.
                        val slopRatio = velocityTracker.yVelocity / velocityTracker.xVelocity
                        if (abs(slopRatio) < 0.8 && isFragmentTouched(ev.rawX, ev.rawY)) {
                            if (velocityTracker.xVelocity > 0) {
                                swipeStarted = true
                                isTouch = true
                            }
                        }
                    }
                    slopExceeded = true
                }
            }
            if (swipeStarted && !swipeFinished) {
                isTouch = true
                val slopRatio = velocityTracker.yVelocity / velocityTracker.xVelocity
                // Fling close: for example, xVelocity 1200 px/s, the finger right of its origin
                // and a vertical ratio under the stricter 0.6.
                if (velocityTracker.xVelocity > 1000
                    && ev.rawX - downX > 0
                    && abs(slopRatio) < 0.6
                ) {
                    swipeFinished = true
                    finish()
                    return isTouch
                }
                // Drag close: on a 1080 px screen the finger must be more than 108 px right of the
                // down point.
                if (ev.rawX - downX > ScreenUtil.getInstance().getScreenWidthPixels() / 10) {
                    swipeFinished = true
                    finish()
                }
            }
        }
        // Once a swipe has started, every later event up to the release is consumed and never
        // reaches the views.
        isTouch = isTouch || swipeStarted
        return isTouch
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When handleTouchEvent returns true, short-circuiting skips the normal dispatch entirely.
        return handleTouchEvent(ev) || super.dispatchTouchEvent(ev)
    }

    /**
     * 判断触摸点是否在 ViewPager 之外
     */
    private fun isFragmentTouched(x: Float, y: Float): Boolean {
        // Returns true when the point lies outside the fragment's ViewPager, so horizontal paging
        // inside it does not start a swipe.
        return userHomepageFragment.isOutsideViewPager(x, y)
    }

    /**
     * 判断是否在边缘滑动区域之外
     *
     * @param x X 坐标
     * @return 区域之外返回 True
     */
    private fun isOutsideEdge(x: Float): Boolean {
        return x < edgeLeft || x > edgeRight
    }

    override fun finish() {
        super.finish()
        // The exit slide mirrors the enter slide set in start().
        overridePendingTransition(R.anim.activity_anim_null, R.anim.slide_exit_from_left)
    }

    companion object {
        fun start(activity: Activity, uid: Long?) {
            activity.apply {
                startActivity(Intent(this, UserHomepageActivity::class.java).apply {
                    // The uid is nullable and is stored under "ext_uid".
                    putExtra("ext_uid", uid)
                })
                overridePendingTransition(R.anim.slide_enter_from_right, R.anim.activity_anim_null)
            }
        }
    }
}
