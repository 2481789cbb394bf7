/*
 * Tracks permission requests by request code and runs their callbacks once the result arrives. A
 * request first checks what is already granted. If anything is missing, it stores the permissions
 * and callbacks, then asks the system through the activity or the fragment. The host's
 * onRequestPermissionsResult must then call dispatchResult with the same code. The companion
 * object opens this app's system settings page, or shows a dialog that leads there.
 */
package com.ai.fly.common.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.SparseArray
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import com.ai.fly.base.R

class PermissionDelegate {

    /**
     * Holds the permission list and both callbacks between the request and its result.
     */
    inner class PermissionRequest(val permissions: Array<String>, val onGranted: Runnable?, val onDenied: Runnable?)

    /**
     * Keyed by request code. A new request with a code that is still pending replaces the old one,
     * and the old callbacks then never run.
     */
    private val permissionMap: SparseArray<PermissionRequest> by lazy {
        SparseArray(3)
    }

    fun dispatchResult(context: Context, requestCode: Int) {
        // Unknown codes return here. The entry is removed before the callbacks run, so each stored
        // request is answered at most once.
        val permissionRequest: PermissionRequest = permissionMap[requestCode] ?: return
        permissionMap.remove(requestCode)

        val acceptList = ArrayList<String>()
        permissionRequest.permissions.forEach {
            // Decides from the current grant state, not from the system's grantResults.
            if (PermissionChecker.checkSelfPermission(context, it) == PermissionChecker.PERMISSION_GRANTED) {
                acceptList.add(it)
            }
        }
        // acceptList keeps the original order, so the arrays match only when every permission was
        // granted. For example, with 3 requested and 2 granted, the lengths are 3 and 2, and
        // onDenied runs.
        if (permissionRequest.permissions.contentEquals(acceptList.toTypedArray())) {
            permissionRequest.onGranted?.run()
        } else {
            permissionRequest.onDenied?.run()
        }
    }

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int, onGranted: Runnable?, onDenied: Runnable?) {
        // Below Android 6.0, permissions are granted at install, so onGranted runs right away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onGranted?.run()
            return
        }

        val deniedList = ArrayList<String>()
        permissions.forEach {
            if (PermissionChecker.checkSelfPermission(activity, it) != PermissionChecker.PERMISSION_GRANTED) {
                deniedList.add(it)
            }
        }
        // Nothing is missing, so the callback runs at once, with no system prompt and nothing
        // stored.
        if (deniedList.isEmpty()) {
            onGranted?.run()
            return
        }

        // Stored before asking so the entry exists when the result returns; the full list is
        // requested, including permissions already granted.
        permissionMap.put(requestCode, PermissionRequest(permissions, onGranted, onDenied))
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    fun requestPermissionsFromFragment(fragment: Fragment, permissions: Array<String>, requestCode: Int, onGranted: Runnable?, onDenied: Runnable?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onGranted?.run()
            return
        }
        // A detached fragment returns here without running either callback.
        val activity = fragment.context ?: return

        val deniedList = ArrayList<String>()
        permissions.forEach {
            if (PermissionChecker.checkSelfPermission(activity, it) != PermissionChecker.PERMISSION_GRANTED) {
                deniedList.add(it)
            }
        }
        if (deniedList.isEmpty()) {
            onGranted?.run()
            return
        }

        permissionMap.put(requestCode, PermissionRequest(permissions, onGranted, onDenied))
        // The fragment's own request, so the result arrives at the fragment's
        // onRequestPermissionsResult.
        fragment.requestPermissions(permissions, requestCode)
    }

    companion object {

        private fun createSettingsIntent(context: Context): Intent {
            val clearTopIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // NEW_TASK allows launching from a non-Activity context; the package URI points to
            // this app's details page.
            clearTopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            clearTopIntent.data = Uri.fromParts("package", context.packageName, null)

            return clearTopIntent
        }

        @JvmStatic
        fun openAppSettings(context: Context) {
            // Any launch failure is caught and only printed, so the caller gets no signal of it.
            try {
                val clearTopIntent = createSettingsIntent(context)
                context.startActivity(clearTopIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Both buttons call onSettings; only the positive button then opens the settings page.
         */
        fun showSettingsDialog(activity: Activity, content:String, onSettings: (() -> Unit)? = null) {
            // 权限弹窗
            AlertDialog.Builder(activity)
                .setMessage(content)
                .setPositiveButton(activity.getString(R.string.base_goto_settings)) { _, _ ->
                    onSettings?.invoke()
                    PermissionDelegate.openAppSettings(activity)
                }
                .setNegativeButton(activity.getString(R.string.cancel)) { _, _ ->
                    onSettings?.invoke()
                }.show()
        }
    }
}
