package com.dralavo.davinci.util

import com.dralavo.davinci.editor.DavinciComponents

/** Hands the editor's events to the host's tracker, when the option names one. */
object AnalyticsDelegate {

    fun onEvent(key: String) {
        DavinciComponents.provideStatistic()?.onEvent(key)
    }

    fun onEvent(key: String, map: Map<String, String>) {
        DavinciComponents.provideStatistic()?.onEvent(key, map)
    }

    fun recordEvent(key: String, value: String) {
        DavinciComponents.provideStatistic()?.recordEvent(key, value)
    }

    fun recordLabeledEvent(key: String, label: String, value: String) {
        DavinciComponents.provideStatistic()?.recordEventWithLabel(key, label, value)
    }
}
