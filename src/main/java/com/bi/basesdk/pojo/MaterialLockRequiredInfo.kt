package com.bi.basesdk.pojo

import androidx.annotation.Keep
import java.io.Serializable

/**
 * What unlocks a locked material: installing the app it names (app name, icon, title, text, the
 * download url and its package name), and whether the export is shared together with the app's
 * apk file (a value above 0).
 */
@Keep
class MaterialLockRequiredInfo : Serializable {
    @JvmField var app: String? = null
    @JvmField var icon: String? = null
    @JvmField var title: String? = null
    @JvmField var desc: String? = null
    @JvmField var url: String? = null
    @JvmField var packageName: String? = null
    @JvmField var shareWidthVFlyApkFile: Int = 0
}
