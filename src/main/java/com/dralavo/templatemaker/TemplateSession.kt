package com.dralavo.templatemaker

import com.dralavo.templatemaker.bean.TemplateSessionConfig
import java.io.File

/** One template maker session: its config and the background video it makes the video on. */
class TemplateSession(val sessionId: Int, val config: TemplateSessionConfig) {
    val templateFile: File get() = File(config.bgVideoPath)
}
