package adconfig

/**
 * The host's logger as the ad module sees it.
 */
interface MainService {

    fun info(tag: String, msg: String)

    fun debug(tag: String, msg: String)
}
