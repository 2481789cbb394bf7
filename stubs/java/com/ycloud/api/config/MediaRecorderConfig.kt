// Stand-in for the recorder configuration of the ycloud video SDK, which no registry serves. The
// app hands it the recorder settings (JSON) at start; this stand-in keeps the settings it is given.
package com.ycloud.api.config

class MediaRecorderConfig private constructor() {

    /** The recorder settings JSON last handed in. */
    @Volatile
    private var recorderSettings: String? = null

    fun setRecorderSettings(settings: String) {
        recorderSettings = settings
    }

    fun getRecorderSettings(): String? = recorderSettings

    companion object {
        private val instance = MediaRecorderConfig()

        @JvmStatic
        fun getInstance(): MediaRecorderConfig = instance
    }
}
