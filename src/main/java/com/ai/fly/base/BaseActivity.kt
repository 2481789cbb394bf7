/*
 * Base activity that builds each screen in a fixed sequence: it sets the content view, configures
 * the status bar through ImmersionBar from a feature bitmask, runs the forced-upgrade check, then
 * calls the subclass hooks init, initView, initListener and initData. Subclasses steer this by
 * overriding getLayoutId, requestActivityFeature, initImmersionBar and init, and supply the
 * loading view that showLoadingView creates lazily. isResume tracks whether the activity sits
 * between onResume and onPause.
 */
package com.ai.fly.base

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ai.fly.base.service.ForcedUpgradeService
import com.dralavo.commonutil.rom.RomUtils
import com.gyf.barlibrary.ImmersionBar
import loading.LoadingView
import tv.athena.core.axis.Axis

abstract class BaseActivity : AppCompatActivity() {

    /**
     * 封装的加载View
     */
    var mILoadingView: LoadingView? = null

    /**
     * 沉浸式管理类
     */
    var mImmersionBar: ImmersionBar? = null
    /**
     * Feature bitmask built from requestActivityFeature after checkFeature fills in defaults; it
     * is read only inside initFeature.
     */
    private var mFeatures = 0

    /**
     * 页面是否在前台
     */
    var isResume = true

    /**
     * 初始化ContentView
     */
    private fun initContentLayout() {
        val mLayoutRes = getLayoutId()
        val mLayoutView = getLayoutView()
        // A resource id above zero wins over a view, and if neither is supplied no content view is
        // set here. The !! below cannot fail, because that branch is reached only when the id is
        // not positive and the view is non-null.
        if (mLayoutRes > 0 || mLayoutView != null) {
            if (mLayoutRes > 0) { // 直接优先使用resId来初始化
                setContentView(mLayoutRes)
            } else {
                setContentView(mLayoutView!!)
            }
        }
    }

    /**
     * 初始化 Feature
     */
    private fun initFeature() {
        mFeatures = requestActivityFeature()
        mFeatures = checkFeature(mFeatures)
        // Example: a subclass returning FEATURE_NO_FITS_SYS_WINDOWS (0x40) becomes 0xC0 after
        // checkFeature, which gives fitsSystemWindows false and lightStatusBar true.
        val fitsSystemWindows = mFeatures and FEATURE_FITS_SYS_WINDOWS != 0
        val lightStatusBar = mFeatures and FEATURE_STATUS_BAR_DARK_STYLE != 0
        //沉浸式管理器初始化
        val immersionBar = ImmersionBar.with(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !RomUtils.isSpecialRom()) {
            immersionBar.transparentStatusBar()
        } else {
            immersionBar.statusBarColor(R.color.color_status_bar_half_transparent)
        }
        immersionBar.statusBarDarkFont(lightStatusBar)
        immersionBar.fitsSystemWindows(fitsSystemWindows)
        immersionBar.flymeOSStatusBarFontColor(if (lightStatusBar) R.color.color_666 else R.color.color_fff)
        immersionBar.setOnKeyboardListener { isPopup, keyboardHeight ->

            onKeyboardChange(isPopup, keyboardHeight)
        }
        // Subclasses can adjust the bar here, after the defaults are set and before init() applies
        // them.
        initImmersionBar(immersionBar)

        immersionBar.init()

        // Runs on every creation, before init() gets a chance to finish the screen; a missing
        // service is skipped by the safe call.
        val forcedUpgradeService = Axis.getService(ForcedUpgradeService::class.java)
        forcedUpgradeService?.checkForcedUpgrade(this)
    }

    fun showLoadingView() {
        // The loading view is created and prepared once, then reused by every later show.
        if (mILoadingView == null) {
            mILoadingView = createLoadingView()
            mILoadingView!!.prepare()
        }
        mILoadingView!!.show()
    }

    fun showLoadingView(loadText: String) {
        showLoadingView()
    }

    abstract fun createLoadingView(): LoadingView

    fun hideLoadingView() {
        mILoadingView?.hide()
    }

    open fun initImmersionBar(immersionBar: ImmersionBar) {}
    open fun init(): Boolean {
        return true
    }

    open fun requestActivityFeature(): Int {
        return FEATURE_FITS_SYS_WINDOWS or FEATURE_STATUS_BAR_DARK_STYLE
    }

    abstract fun getLayoutId(): Int
    fun getLayoutView(): View? {
        return null
    }

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initListener() {}

    open fun initData(savedInstanceState: Bundle?) {}

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        initContentLayout()
        initFeature()

        // Returning false from init finishes the activity and skips initView, initListener and
        // initData, but the content view and status bar are already set up by then.
        if (!init()) {
            finish()
            return
        }
        initView(savedInstanceState)
        initListener()
        initData(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // mImmersionBar is never assigned in this class, so destroy() runs only if a subclass stores
        // the bar there.
        mImmersionBar?.destroy()
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    override fun onResume() {
        super.onResume()
        isResume = true
    }


    /**
     * Fills each flag pair left empty with its default. For example, input 0 gets 0x20 and 0x80
     * added, giving 0xA0, while a pair with either of its flags already set is left unchanged.
     */
    private fun checkFeature(mFeatures: Int): Int {
        var features = mFeatures
        if (features and FEATURE_FITS_SYS_WINDOWS_MASK == 0) {
            features = features or FEATURE_FITS_SYS_WINDOWS
        }
        if (features and FEATURE_STATUS_BAR_STYLE_MASK == 0) {
            features = features or FEATURE_STATUS_BAR_DARK_STYLE
        }
        return features
    }

    /**
     * 键盘状态变化回调
     */
    fun onKeyboardChange(isPopup: Boolean, keyboardHeight: Int) {}

    companion object {
        const val FEATURE_FITS_SYS_WINDOWS = 0x20
        const val FEATURE_NO_FITS_SYS_WINDOWS = 0x40
        const val FEATURE_STATUS_BAR_DARK_STYLE = 0x80
        const val FEATURE_STATUS_BAR_LIGHT_STYLE = 0x100
        /**
         * Each mask covers one pair of opposite flags, so checkFeature can tell whether a subclass
         * chose either side of the pair.
         */
        const val FEATURE_FITS_SYS_WINDOWS_MASK = FEATURE_FITS_SYS_WINDOWS or FEATURE_NO_FITS_SYS_WINDOWS
        const val FEATURE_STATUS_BAR_STYLE_MASK = FEATURE_STATUS_BAR_DARK_STYLE or FEATURE_STATUS_BAR_LIGHT_STYLE
    }
}
