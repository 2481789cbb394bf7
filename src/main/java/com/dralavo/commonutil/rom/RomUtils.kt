package com.dralavo.commonutil.rom

import android.os.Build

object RomUtils {

    /**
     * ROMs whose status bar does not follow the light-status-bar flag: MIUI and Flyme. Both are
     * recognised by manufacturer.
     */
    @JvmStatic
    fun isSpecialRom(): Boolean {
        val maker = Build.MANUFACTURER.lowercase()
        return maker == "xiaomi" || maker == "meizu"
    }
}
