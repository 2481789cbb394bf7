/*
 * Event carrying a bssCode and changed keys; hadChanged is true only when both code and key match.
 */
package tv.athena.config.manager.event

import android.text.TextUtils

import tv.athena.core.sly.SlyMessage

/**
 * 配置发生变化的时候回调
 */
class ConfigChangedEvent(var bssCode: String, var keys: MutableList<String>) : SlyMessage {


    fun hadChanged(changeBssCode: String, key: String) : Boolean {
        return TextUtils.equals(changeBssCode, bssCode) && keys.contains(key)
    }
}
