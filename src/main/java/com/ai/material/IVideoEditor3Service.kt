package com.ai.material

import android.content.Context

/** The template video editor module. */
interface IVideoEditor3Service {
    fun init()

    fun startProHomeActivity(context: Context)
}
