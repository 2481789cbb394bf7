package p7

import app.log2.LogFacade

/** Log of the uploads, written to the app log. */
object UploadLog {

    @JvmStatic
    fun debug(tag: String, message: String) = LogFacade.debug(tag, message)

    @JvmStatic
    fun info(tag: String, message: String) = LogFacade.info(tag, message)
}
