package adcore

import adconfig.MainService
import addata.MainDataSource
import android.content.Context

/**
 * What the host app gives the ad module at init: its context, the platform app id and key, and
 * the host's report and log sinks.
 */
interface AppConfigSource {

    val appContext: Context

    val appId: String

    val appKey: String

    val dataSource: MainDataSource?

    val service: MainService?
}
