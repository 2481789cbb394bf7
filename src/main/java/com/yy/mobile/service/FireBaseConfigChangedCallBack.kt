/*
 * Callback that receives the name of a config key that changed.
 */
package com.yy.mobile.service

import androidx.annotation.Keep

@Keep
interface FireBaseConfigChangedCallBack {
    fun keyChanged(key: String)
}
