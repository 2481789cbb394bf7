/*
 * A base fragment for edit-result screens that opens the share dialog and offers per-app install
 * checks to run before sharing. Each check shows a toast when its app is missing and returns true
 * in that case, false when the app is installed. Subclasses may override the checks and the empty
 * share start and finish hooks.
 */
package com.ai.fly.biz.material.edit

import com.ai.fly.R
import com.ai.fly.biz.base.BizBaseFragment
import com.ai.fly.biz.material.MaterialEditListener
import com.ai.fly.biz.widget.FBShareDialog
import com.ai.fly.biz.widget.FBShareType
import com.ai.fly.share.TikTokShareUtils
import com.dralavo.commonutil.util.PackageUtil
import com.dralavo.commonutil.util.ToastUtil

abstract class MaterialEditResultBaseFragment : BizBaseFragment(), MaterialEditListener {

    override fun onDestroyView() {
        super.onDestroyView()

    }


    fun showShareDialog(shareClick: (FBShareType) -> Unit) {
        // requireContext throws if the fragment is not attached, so call this only while it is.
        FBShareDialog(requireContext(), shareClick).show()
    }


    /**
     * 检测 Facebook 是否安装
     */
    open fun checkFacebookInstalled(): Boolean {
        // The result is inverted on return: true means the app is missing and the toast was shown.
        val start: Boolean = PackageUtil.isInstalled("com.facebook.katana",
            16384
        )
        if (!start) {
            ToastUtil.show(R.string.str_facebook_is_not_installed)
        }
        return !start
    }

    /**
     * 检测 Instagram 是否安装
     */
    open fun checkInstagramInstalled(): Boolean {
        val start: Boolean = PackageUtil.isInstalled("com.instagram.android",
            16384
        )
        if (!start) {
            ToastUtil.show(R.string.str_instagram_is_not_installed)
        }
        return !start
    }

    /**
     * 检测 fb messenger 是否安装
     */
    open fun checkMessengerInstalled(): Boolean {
        val start: Boolean = PackageUtil.isInstalled("com.facebook.orca",
            16384
        )
        if (!start) {
            ToastUtil.show(R.string.str_messenger_is_not_installed)
        }
        return !start
    }

    /**
     * 检测 whats app 是否安装
     */
    open fun checkWhatsAppInstalled(): Boolean {
        val start: Boolean = PackageUtil.isInstalled("com.whatsapp",
            16384
        )
        if (!start) {
            ToastUtil.show(R.string.str_whatsapp_is_not_installed)
        }
        return !start
    }

    /**
     * 检测 TikTok 是否安装
     */
    open fun checkTikTokInstalled(): Boolean {
        // Uses the fragment's activity, which is null before attach and after detach.
        val start: Boolean = TikTokShareUtils.isTikTokInstalled(activity);
        if (!start) {
            ToastUtil.show(R.string.str_tiktok_is_not_installed)
        }
        return !start
    }

    /**
     * Empty hooks that subclasses override to act around a share.
     */
    open fun onShareStarted() {

    }

    open fun onShareFinished() {

    }

    interface ShareCallback {

    }
}
