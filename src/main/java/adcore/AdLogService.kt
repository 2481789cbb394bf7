package adcore

/**
 * The ad module's log calls.
 */
interface AdLogService {

    fun info(tag: String, msg: String)

    fun debug(tag: String, msg: String)
}
