package com.ai.fly.biz.material.edit

import com.dralavo.commonutil.util.PrefUtils

/**
 * Whether storage permission was granted the last time the edit screen asked, so a change from
 * denied to granted can be counted once.
 */
object StoragePermissionRecord {

    private const val KEY = "material_storage_permission_granted"

    @JvmStatic
    fun isGranted(): Boolean = PrefUtils.getBoolean(KEY, false)

    @JvmStatic
    fun setGranted(granted: Boolean) {
        PrefUtils.putBoolean(KEY, granted)
    }
}
