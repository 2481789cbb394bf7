package com.yy.mobile.util

import android.os.Build
import java.util.Locale

object DeviceUtils {

    @JvmStatic
    fun getSystemModel(): String = Build.MODEL

    @JvmStatic
    fun getSystemVersion(): String = Build.VERSION.RELEASE

    /** The language code of the default locale, e.g. "en". */
    @JvmStatic
    fun getSystemLanguage(): String = Locale.getDefault().language
}
