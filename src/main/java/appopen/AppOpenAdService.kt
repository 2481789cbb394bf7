package appopen

/**
 * App-open ads, by ad id.
 */
interface AppOpenAdService {

    fun load(adId: String)

    fun isReady(adId: String): Boolean

    fun show(adId: String, callback: AppOpenCallback?)

    fun close(adId: String)
}
