package com.ai.fly.biz.main

import adconfig.MainService
import app.log2.LogFacade

/**
 * The ad module's log, written to the app's log.
 */
class AdLogger : MainService {

    override fun info(tag: String, msg: String) {
        LogFacade.info(tag, msg)
    }

    override fun debug(tag: String, msg: String) {
        LogFacade.debug(tag, msg)
    }
}
