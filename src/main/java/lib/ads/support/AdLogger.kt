package lib.ads.support

import app.log2.LogFacade

/**
 * The ad views' debug log.
 */
object AdLogger {

    fun d(tag: String, msg: String) {
        LogFacade.debug(tag, msg)
    }

    fun log(tag: String, msg: String) {
        LogFacade.debug(tag, msg)
    }
}
