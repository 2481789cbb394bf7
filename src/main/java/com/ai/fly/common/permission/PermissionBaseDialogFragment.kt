/*
 * Gives dialog fragments a storage permission request and a settings dialog through their own
 * PermissionDelegate. Requests are made through the fragment, so the result comes back to this
 * fragment's onRequestPermissionsResult. That method passes the result to the delegate together
 * with the host activity.
 */
package com.ai.fly.common.permission

import android.Manifest
import com.ai.fly.base.BaseDialogFragment
import com.ai.fly.utils.MediaStoreUtil

abstract class PermissionBaseDialogFragment: BaseDialogFragment() {

    private val mPermissionDelegate by lazy { PermissionDelegate() }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // With no host activity, dispatchResult is skipped, so the stored callbacks are not run
        // and the entry stays in the delegate.
        activity?.let {
            mPermissionDelegate.dispatchResult(it, requestCode)
        }
    }

    /**
     * 特殊处理适配 Android 13
     * 权限申请存储权限
     * @param onGranted 同意
     * @param onDenied 拒绝
     */
    fun requestStoragePermission(requestCode: Int, onGranted: Runnable?, onDenied: Runnable?) {
        val permissions = if (MediaStoreUtil.isAndroid13OrLater()) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO,
            )
        } else {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        mPermissionDelegate.requestPermissionsFromFragment(this, permissions, requestCode, onGranted, onDenied)
    }

    /**
     * Does nothing while the fragment is not attached to an activity.
     */
    fun showPermissionDialog(content: String) {
        activity?.let {
            PermissionDelegate.showSettingsDialog(it, content)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
