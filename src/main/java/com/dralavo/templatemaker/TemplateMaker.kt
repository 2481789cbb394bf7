package com.dralavo.templatemaker

import android.content.Context
import com.dralavo.templatemaker.bean.TemplateSessionConfig
import com.dralavo.templatemaker.ui.TemplateMakerActivity

/** The way into the template maker: opens a session on the config and its screen. */
object TemplateMaker {
    @JvmStatic
    fun launch(context: Context, config: TemplateSessionConfig) {
        TemplateMakerActivity.start(context, config)
    }
}
