package com.ai.fly.biz.material.edit

import com.ai.fly.R
import com.ai.fly.common.permission.PermissionBaseFragment
import com.dralavo.commonutil.util.ToastUtil
import loading.LoadingOverlay
import loading.LoadingView
import tv.athena.util.NetworkUtils

/**
 * Base of the editor fragments that MaterialEditActivity hosts: the common loading overlay, the
 * permission helpers, and the check run before a make starts.
 */
abstract class MaterialEditBaseFragment : PermissionBaseFragment() {

    override fun createLoadingView(): LoadingView = LoadingOverlay(requireActivity())

    /** Data the host hands over after the fragment was created (e.g. from a deep link). */
    abstract fun handlePaddingData(paddingMapData: HashMap<String, String>)

    /**
     * Whether a make may start now: the fragment is attached, and when [needNetwork] (the make
     * has to load an ad first) the network is up; otherwise a toast says why not.
     */
    open fun checkCanSubmit(needNetwork: Boolean): Boolean {
        val context = context ?: return false
        if (!isAdded) return false
        if (needNetwork && !NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showShort(R.string.str_null_network)
            return false
        }
        return true
    }
}
