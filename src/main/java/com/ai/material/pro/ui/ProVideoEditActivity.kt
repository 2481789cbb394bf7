/*
 * Hosts the pro video editor screen, which callers launch for a result with required
 * ProVideoOptions and an optional Bundle of user input. onCreate reads the options, applies their
 * theme, inflates the layout and keeps the screen on. It then gives the options and the bundle to
 * the activity-scoped ProVideoEditViewModel, attaches the single edit fragment and styles the
 * status bar. Back presses go to that fragment, and every onDestroy calls popTimelineUse on the
 * view model.
 */
package com.ai.material.pro.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.ai.material.pro.ProVideoOptions
import com.ai.material.proeditor.R
import com.dralavo.commonutil.rom.RomUtils
import com.gyf.barlibrary.ImmersionBar
import java.security.InvalidParameterException

class ProVideoEditActivity : AppCompatActivity() {

    companion object {

        const val EXTRA_OPTIONS = "ProVideoEditActivity.extra_options"

        const val EXTRA_USER_INPUT_DATA = "ProVideoEditActivity.extra_user_input_data"

        private val FRAGMENT_TAG = ProVideoEditFragment::class.java.name

        /**
         * @param activityOrFragment 此处传 Fragment 或者 Activity
         * @param userInputData 用户输入的需要暂存的数据
         */
        @JvmStatic
        fun startForResult(
            activityOrFragment: Any,
            options: ProVideoOptions,
            userInputData: Bundle?,
            requestCode: Int,
        ) {
            // The intent starts without a target class, because each caller type below needs its
            // own context source for setClass.
            val intent = Intent()
            intent.putExtra(EXTRA_OPTIONS, options)
            intent.putExtra(EXTRA_USER_INPUT_DATA, userInputData)

            // The Fragment branch calls the fragment's own startActivityForResult, so the result
            // comes back to that fragment. requireContext throws if the fragment is not attached.
            if (activityOrFragment is Fragment) {
                intent.setClass(activityOrFragment.requireContext(), ProVideoEditActivity::class.java)
                activityOrFragment.startActivityForResult(intent, requestCode)
            } else if (activityOrFragment is Activity) {
                intent.setClass(activityOrFragment, ProVideoEditActivity::class.java)
                activityOrFragment.startActivityForResult(intent, requestCode)
            } else {
                // Any other type, such as a Context that is not an Activity, fails at once instead
                // of starting nothing.
                throw InvalidParameterException("The param must be Activity Or Fragment")
            }
        }
    }

    /**
     * Scoped to this activity, so it survives configuration changes. It is initialised in
     * initData.
     */
    private val videoEditViewModel by viewModels<ProVideoEditViewModel>()

    /**
     * Assigned in initFragments, either to the fragment the fragment manager restored or to a new
     * one.
     */
    private var editFragment: ProVideoEditFragment? = null

    private lateinit var proVideoOptions: ProVideoOptions

    private fun fitWindowStyle() {
        val immersionBar = ImmersionBar.with(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 特殊 ROM 上使用黑色状态栏底色
            if (RomUtils.isSpecialRom()) {
                immersionBar.statusBarColor(R.color.material_pro_black)
            } else {
                immersionBar.transparentStatusBar()
            }
        } else {
            // Android 6.0 以下使用黑色状态栏底色
            immersionBar.statusBarColor(R.color.material_pro_black)
        }

        // Light status-bar text suits the black or transparent bar chosen above. init applies all
        // the settings, so it must come after every other ImmersionBar call.
        immersionBar.statusBarDarkFont(false)
        immersionBar.fitsSystemWindows(true)
        immersionBar.flymeOSStatusBarFontColor(android.R.color.white)
        immersionBar.init()
    }

    private fun initData() {
        // Null when the caller passed no bundle. The null is stored unchanged.
        val userInputData = intent?.getBundleExtra(EXTRA_USER_INPUT_DATA)
        // proVideoOptions must already be assigned, which onCreate does before calling initData.
        videoEditViewModel.init(proVideoOptions)
        videoEditViewModel.userInputData = userInputData
    }

    private fun initFragments() {
        val fragmentManager = supportFragmentManager
        // After recreation the fragment manager restores the fragment under this tag. Looking it
        // up first avoids stacking a second copy in the container.
        val fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG)

        editFragment = fragment as? ProVideoEditFragment
        if (editFragment == null) {
            editFragment = ProVideoEditFragment.newInstance()
            // commitAllowingStateLoss lets the transaction commit even if the activity state has
            // already been saved.
            fragmentManager.beginTransaction()
                .replace(R.id.container, editFragment!!, FRAGMENT_TAG)
                .commitAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed runs only when editFragment is null or the fragment's call yields
        // null. Otherwise the fragment alone handles Back.
        editFragment?.let {
            it.onBackPressed()
        } ?: super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one that is not ProVideoOptions, throws and ends the launch. The
        // theme is set before setContentView, so the layout inflates with it.
        proVideoOptions = (intent?.getSerializableExtra(EXTRA_OPTIONS) as? ProVideoOptions)?.apply {
            setTheme(themeRes)
        } ?: throw InvalidParameterException("ProVideoOptions can not be null.")
        setContentView(R.layout.material_pro_activity_video_edit)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // initData runs before initFragments, so the view model already holds the options when the
        // fragment is created.
        initData()
        initFragments()
        fitWindowStyle()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called on every destroy, including configuration changes, even though the view model
        // itself survives them.
        videoEditViewModel.popTimelineUse()
    }
}
