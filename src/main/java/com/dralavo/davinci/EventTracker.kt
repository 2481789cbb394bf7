package com.dralavo.davinci

/** The host's statistics for the editor's events ([DavinciOption.statisticClass]). */
interface EventTracker {

    fun onEvent(key: String)

    fun onEvent(key: String, map: Map<String, String>)

    /** An event with one value, e.g. the chosen background's id. */
    fun recordEvent(key: String, value: String)

    /** An event with a label and a value. */
    fun recordEventWithLabel(key: String, label: String, value: String)
}
