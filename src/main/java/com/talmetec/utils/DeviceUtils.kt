package com.talmetec.utils

import android.os.Build

object DeviceUtils {

    /** The device model, e.g. "Pixel 6". */
    @JvmStatic
    fun getPhoneModel(): String = Build.MODEL
}
