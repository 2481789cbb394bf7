/*
 * Drives the settings screen, routing every row's click through one onClick that opens other
 * screens, dialogs or services looked up through Axis. The cache figure flows from
 * CacheCleanHelper into cacheSize and mCacheSizeTv, and that figure decides whether the clear
 * dialog opens. Clearing resets both the field and the text. The debug row shows for snapshot
 * builds, or once a stored preference is set by the hidden dialog behind repeated logo taps. The
 * logout button's visibility follows the view model's login state.
 */
package com.ai.fly.settings

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders

import com.ai.bfly.calendar.CalendarService
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.main.MainService
import com.ai.fly.settings.widget.ContactUsDialog
import com.ai.fly.view.CommonDialog
import com.dralavo.commonutil.util.PrefUtils
import com.dralavo.webview.WebViewService

import annotations.ComputedValue

import kotlinx.android.synthetic.main.setting_fragment.*

import tv.athena.core.axis.Axis

import statistics.StatisticsManager

/**
 * @description:设置中心 fragment
 */
class SettingFragment : BizBaseFragment(), View.OnClickListener {

    private lateinit var mViewModel: SettingViewModel

    /**
     * Created in initData. Loading or clearing before that would throw, because the field is
     * lateinit.
     */
    private lateinit var mCacheCleanHelper: CacheCleanHelper

    override fun getRootLayoutId(): Int {
        return R.layout.setting_fragment
    }

    override fun initData() {
        mCacheCleanHelper = CacheCleanHelper()
        // Without storage permission the size is not computed, so cacheSize stays 0 and the size
        // text is left as laid out.
        if (isStoragePermissionGranted()) {
            loadCacheSize()
        }
    }

    override fun initListener() {
        mFeedbackLayout.setOnClickListener(this)
        mContactUsLayout.setOnClickListener(this)
        mClearCacheLayout.setOnClickListener(this)
        mUserAgreementPrivacyLayout.setOnClickListener(this)
        mPrivacyLayout.setOnClickListener(this)
        mAuthorityLayout.setOnClickListener(this)
        cloudLl.setOnClickListener(this)
        mDebugLayout.setOnClickListener(this)
        mBtnLogout.setOnClickListener(this)
        mLogoIv.setOnClickListener(this)
        festivalReminderRl.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Scoped to this fragment, so the same view model survives configuration changes while the
        // fragment lives.
        mViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)
        val versionName = getAppVersionName()
        // A version name containing snapshot, in any letter case, always shows the debug row.
        // Otherwise the flag stored by the password dialog decides.
        if (versionName != null && versionName.contains("snapshot", ignoreCase = true)) {
            mDebugLayout.visibility = View.VISIBLE
        } else {
            if (PrefUtils.getBoolean(R.string.pref_key_show_debug, false)) {
                mDebugLayout.visibility = View.VISIBLE
            } else {
                mDebugLayout.visibility = View.GONE
            }
        }
        // Read once here. The button is hidden again only in onLogoutDialogClick.
        mBtnLogout.visibility = if (mViewModel.isLoggedIn()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // 屏蔽云和联系我们功能
        mContactUsLayout.visibility = View.GONE
        cloudLl.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when (v) {
            mFeedbackLayout -> {
                activity?.let {
                    FeedbackActivity.launch(it, 1, "")
                    StatisticsManager.getInstance().onEvent("FeedbackBtnClick")
                }
            }
            mClearCacheLayout -> {
                //清理缓存
                if (isStoragePermissionGranted()) {
                    showClearCacheDialog()
                } else {
                    // Request code 200 is passed along. On grant only the size is loaded, so the
                    // user must tap again to reach the clear dialog.
                    requestStoragePermission(
                        200, ::onStoragePermissionGranted, ::onStoragePermissionDenied)
                }
            }
            mContactUsLayout -> {
                // 客服电邮
                ContactUsDialog(activity as Context).show()
            }
            mUserAgreementPrivacyLayout -> {
                // 用户协议
                this.let {
                    Axis.getService(WebViewService::class.java)?.toTermsOfUse(requireContext())
                }
            }
            mPrivacyLayout -> {
                // 隐私协议
                Axis.getService(WebViewService::class.java)?.toPrivacyPolicy(requireContext(), getString(R.string.privacy_url))
            }
            mAuthorityLayout -> {
                // 权限管理
                AuthorityManagementActivity.start(context)
            }
             cloudLl -> {
                 Axis.getService(MainService::class.java)?.toJssdkWebView(context, "https://cloud.example")
             }
            mDebugLayout -> {
                DebugActivity.start(activity)
            }
            mBtnLogout -> {
                // 退出登录
                StatisticsManager.getInstance().onEvent("SettingLogoutBtnClick")
                showLogoutDialog()
            }
            mLogoIv -> {
                // The count is never reset, so every tap from the twentieth on opens the password
                // dialog again.
                logoClickCount++
                if (logoClickCount >= 20) {
                    showDebugPasswordDialog()
                }
            }
            festivalReminderRl -> {
                Axis.getService(CalendarService::class.java)?.run {
                    startCalendarActivity(requireActivity())
                }
            }
        }
    }

    private var logoClickCount = 0

    fun onStoragePermissionGranted() {
        loadCacheSize()
    }

    private fun onStoragePermissionDenied() {
    }

    /**
     * Holds the last size reported by CacheCleanHelper. It stays 0 until a calculation returns and
     * is set back to 0 after clearing.
     */
    private var cacheSize : Long = 0

    private fun loadCacheSize() {
        // The callback arrives on the main thread, possibly after the fragment has left its
        // activity.
        mCacheCleanHelper.calculateCache {sizeStr, size ->
            updateCacheSizeText(sizeStr, size)
        }
    }

    private fun updateCacheSizeText(sizeStr: String, size: Long) {
        // Guards against a result that arrives after the fragment was detached, when its views are
        // no longer usable.
        if (isAdded && activity != null) {
            mCacheSizeTv.text = sizeStr
            cacheSize = size
        }
    }

    private fun showClearCacheDialog() {
        // Zero covers both an empty cache and a size not yet loaded, so in either case the tip
        // shows instead of the dialog.
        if (cacheSize <= 0) {
            Toast.makeText(activity, R.string.setting_no_cache_tips, Toast.LENGTH_LONG).show()
            return
        }
        activity?.run {
            CommonDialog(this).run {
                setCancelText(R.string.cancel)
                setConfirmText(R.string.yes)
                setMessageText(R.string.setting_clear_cache_msg)
                // The dialog object itself, not the listener's first argument, is passed on so it
                // can be closed with dismissDialog.
                setOnButtonClickListener { _, which ->
                    onClearCacheDialogClick(this, which)
                }

                show()
            }
        }
    }

    // which: 1 为确认, 0 为取消
    private fun onClearCacheDialogClick(dialog: CommonDialog, which: Int) {
        when (which) {
            1 -> {
                dialog.dismissDialog()
                // The loading view stays up until onCacheCleaned runs on the main thread after
                // deletion.
                showLoadingView()
                mCacheCleanHelper.clearCache(::onCacheCleaned)
            }
            0 -> {
                dialog.dismissDialog()
            }
        }
    }

    private fun onCacheCleaned() {
        if (isAdded && activity != null) {
            hideLoadingView()
            // The size is not measured again. The shown value is set directly, and cacheSize 0
            // makes the next tap show the no-cache tip.
            cacheSize = 0
            mCacheSizeTv.text = "0M"
            Toast.makeText(activity, R.string.setting_cache_cleaned_tips, Toast.LENGTH_LONG).show()
        }
    }

    private fun showLogoutDialog() {
        activity?.run {
            CommonDialog(this).run {
                setCancelText(R.string.cancel)
                setConfirmText(R.string.yes)
                setMessageText(R.string.setting_logout_confirm_dialog_msg)
                setOnButtonClickListener { dialogInterface, which ->
                    onLogoutDialogClick(dialogInterface, which)
                }
                show()
            }
        }
    }

    /**
     * Only which values 1 and 0 are handled, matching confirm and cancel as in the clear-cache
     * dialog. Any other value leaves the dialog open.
     */
    private fun onLogoutDialogClick(dialog: DialogInterface, which: Int) {
        when (which) {
            1 -> {
                dialog.dismiss()

                // The logout button is hidden right after this call returns, without checking its
                // result.
                mViewModel.logout()
                Toast.makeText(activity, R.string.setting_logout_tips, Toast.LENGTH_LONG).show()
                mBtnLogout.visibility = View.GONE

            }
            0 -> {
                dialog.dismiss()
            }
        }
    }

    private fun getAppVersionName(): String? {
        try {
            // Returns null when the fragment has no activity or the package lookup throws. In that
            // case the debug row depends only on the stored flag.
            return activity?.application?.packageManager?.getPackageInfo(requireActivity().packageName, 0)?.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun showDebugPasswordDialog() {
        context?.run {
            val editText = EditText(context)
            // The negative button has no listener, so cancel only closes the dialog.
            val dialog = AlertDialog.Builder(context as Context)
                .setTitle("请写下你的心里话：").setView(editText)
                .setPositiveButton("确定") { dialogInterface: DialogInterface, which: Int ->
                    onDebugPasswordDialogClick(editText, dialogInterface, which)
                }
                .setNegativeButton("取消", null).create()
            dialog.show()
        }
    }
    private fun onDebugPasswordDialogClick(editText: EditText, dialogInterface: DialogInterface, which: Int) {
        // The text is compared exactly as typed, with no trimming. A match shows the debug row now
        // and stores the flag that initView reads on later visits.
        val trim = editText.text.toString()
        if (trim == "happy@sample") {
            mDebugLayout.visibility = View.VISIBLE
            PrefUtils.putBoolean(R.string.pref_key_show_debug, true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @ComputedValue
        fun newInstance() = SettingFragment()
    }
}
