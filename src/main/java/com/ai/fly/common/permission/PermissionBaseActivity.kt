/*
 * Gives activities permission checks and requests, backed by one PermissionDelegate per activity.
 * Each request stores its callbacks in that delegate under its request code. When the system
 * reports back through onRequestPermissionsResult, the delegate re-checks every permission and
 * runs onGranted or onDenied. Storage access means the three media read permissions on Android 13
 * or later, and external storage write below that.
 */
package com.ai.fly.common.permission

import android.Manifest
import androidx.core.content.PermissionChecker
import com.ai.fly.base.BaseActivity
import com.ai.fly.utils.MediaStoreUtil

abstract class PermissionBaseActivity : BaseActivity() {

    /**
     * Built lazily, so an activity that never asks for permissions never creates it; a result only
     * matches requests made through this same instance.
     */
    private val mPermissionDelegate by lazy { PermissionDelegate() }

    fun isPermissionGranted(permission: String): Boolean {
        return PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED
    }

    /**
     * 应用是否有存储访问权限
     * Android 13往上特殊处理
     */
    fun isStoragePermissionGranted(): Boolean {
        // 是否有存储权限
        return if (MediaStoreUtil.isAndroid13OrLater()) {
            // All three media permissions must be granted; if any one is missing, the result is
            // false.
            isPermissionGranted(Manifest.permission.READ_MEDIA_IMAGES) &&
                    isPermissionGranted(Manifest.permission.READ_MEDIA_VIDEO) &&
                    isPermissionGranted(Manifest.permission.READ_MEDIA_AUDIO)
        } else {
            isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Called after the superclass; the delegate ignores request codes it never stored, so
        // unrelated results pass through harmlessly.
        mPermissionDelegate.dispatchResult(this, requestCode)
    }

    /**
     * 请求权限申请
     * @param permissions 请求权限列表
     * @param requestCode 请求码
     * @param onGranted 同意
     * @param onDenied 拒绝
     */
    fun requestPermission(permissions: Array<String>, requestCode: Int, onGranted: Runnable?, onDenied: Runnable?) {
        mPermissionDelegate.requestPermissions(this, permissions, requestCode, onGranted, onDenied)
    }

    /**
     * 特殊处理适配 Android 13
     * 权限申请存储权限
     * @param onGranted 同意
     * @param onDenied 拒绝
     */
    fun requestStoragePermission(requestCode: Int, onGranted: Runnable?, onDenied: Runnable?) {
        // Uses the same version split as isStoragePermissionGranted, so a request that is granted
        // also satisfies a later check.
        val permissions = if (MediaStoreUtil.isAndroid13OrLater()) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO,
            )
        } else {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        mPermissionDelegate.requestPermissions(this, permissions, requestCode, onGranted, onDenied)
    }

    /**
     * action runs when either dialog button is pressed; on the positive button it runs before the
     * settings page opens.
     */
    fun showPermissionDialog(content: String, action: (() -> Unit)? = null) {
        PermissionDelegate.showSettingsDialog(this, content, action)
    }

    fun gotoPermissionSettingPage() {
        PermissionDelegate.openAppSettings(this)
    }
}
