/*
 * Gives fragments permission checks, requests and settings shortcuts, backed by one
 * PermissionDelegate per fragment. Requests go through the fragment's own request path. The system
 * result therefore arrives at this fragment's onRequestPermissionsResult, and the delegate then
 * re-checks the permissions and runs the stored callback. Every method that needs a Context uses
 * the host activity and returns false or does nothing while the fragment is detached.
 */
package com.ai.fly.common.permission

import android.Manifest
import androidx.core.content.PermissionChecker
import com.ai.fly.base.BaseFragment
import com.ai.fly.utils.MediaStoreUtil

abstract class PermissionBaseFragment : BaseFragment() {

    private val mPermissionDelegate by lazy { PermissionDelegate() }

    fun isPermissionGranted(permission: String): Boolean {
        // A detached fragment reports not granted, which looks the same to a caller as a real
        // denial.
        val context = activity ?: return false
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED
    }

    /**
     * 应用是否有存储访问权限
     * Android 13往上特殊处理
     */
    fun isStoragePermissionGranted(): Boolean {
        // 是否有存储权限
        return activity?.let {
            // On Android 13 or later all three media permissions are required; the outer activity
            // check already turned a detached fragment into false.
            if (MediaStoreUtil.isAndroid13OrLater()) {
                isPermissionGranted(Manifest.permission.READ_MEDIA_IMAGES) &&
                        isPermissionGranted(Manifest.permission.READ_MEDIA_VIDEO) &&
                        isPermissionGranted(Manifest.permission.READ_MEDIA_AUDIO)
            } else {
                isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        } ?: false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // With no host activity the result is dropped, and the stored request stays in the
        // delegate.
        activity?.let {
            mPermissionDelegate.dispatchResult(it, requestCode)
        }
    }

    /**
     * 请求权限申请
     * @param permission 请求权限列表
     * @param requestCode 请求码
     * @param onGranted 同意
     * @param onDenied 拒绝
     */
    fun requestPermission(permission: Array<String>, requestCode: Int, onGranted: Runnable?, onDenied: Runnable?) {
        // Goes through the fragment path, so the result is delivered to this fragment rather than
        // only to the activity.
        mPermissionDelegate.requestPermissionsFromFragment(this, permission, requestCode, onGranted, onDenied)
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

    fun showPermissionDialog(content: String) {
        activity?.let {
            PermissionDelegate.showSettingsDialog(it, content)
        }
    }

    /**
     * Does nothing while detached, because opening settings needs a Context.
     */
    fun gotoPermissionSettingPage() {
        activity?.let {
            PermissionDelegate.openAppSettings(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
