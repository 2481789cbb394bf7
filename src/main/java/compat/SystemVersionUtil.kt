package compat

import android.os.Build

/** Which Android release the device runs. */
object SystemVersionUtil {
    /** Android 10 (Q) or later. */
    @JvmStatic
    fun isQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
