package addata

/**
 * The host's sink for ad reports.
 */
interface MainDataSource {

    fun report(adId: String)
}
