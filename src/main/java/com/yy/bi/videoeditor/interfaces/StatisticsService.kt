/*
 * Records analytics events by id, optionally with a label or attributes.
 */
package com.yy.bi.videoeditor.interfaces

interface StatisticsService {
    fun onEvent(eventId: String)

    fun onEvent(eventId: String, label: String?)

    fun onEvent(eventId: String, attributes: Map<String, String>)
}
