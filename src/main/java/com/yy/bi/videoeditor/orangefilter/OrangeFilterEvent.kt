package com.yy.bi.videoeditor.orangefilter

import com.google.gson.Gson

/**
 * A message to an OrangeFilter effect: what happened on the record screen ([event]), sent as JSON
 * through the filter's message parameter.
 */
class OrangeFilterEvent(var event: Int = EVENT_EFFECT_LOADED) {

    fun json(): String = Gson().toJson(this)

    companion object {
        /** The effect has been loaded into the filter. */
        const val EVENT_EFFECT_LOADED = 1
        const val EVENT_RECORD_START = 2
        const val EVENT_RECORD_FINISH = 3
    }
}
