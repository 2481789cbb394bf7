package appopen

/**
 * Events of one app-open ad show.
 */
interface AppOpenCallback {

    fun onShow()

    fun onError(code: String, msg: String)

    fun onClose()
}
