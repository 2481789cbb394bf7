package com.dralavo.commonutil.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionHelper {

    /**
     * Whether [activity] may write shared storage. If not, the permission is requested with
     * [requestCode] and false is returned. From Android 10 saving through MediaStore needs no
     * permission, so it is always true there.
     */
    @JvmStatic
    fun checkStoragePermission(activity: Activity, requestCode: Int): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return true
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        return false
    }

    /** The storage check of [checkStoragePermission]. */
    @JvmStatic
    fun checkAndRequest(activity: Activity, requestCode: Int): Boolean = checkStoragePermission(activity, requestCode)
}
