package com.dralavo.config.callback

/**
 * Told when a config key changes; receives the key's new value as text.
 */
interface ConfigChangeCallback {
    fun keyChanged(value: String)
}
