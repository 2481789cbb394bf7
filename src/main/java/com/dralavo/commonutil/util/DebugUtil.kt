package com.dralavo.commonutil.util

import android.content.pm.ApplicationInfo
import com.dralavo.commonutil.system.RuntimeContext

object DebugUtil {

    /** Shows [msg] as a toast, in debuggable builds only. */
    @JvmStatic
    fun showMessage(msg: String?) {
        val info = RuntimeContext.getContext().applicationInfo
        if (info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            ToastUtil.show(msg)
        }
    }
}
