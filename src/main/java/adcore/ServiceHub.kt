package adcore

import adconfig.MainService
import addata.MainDataSource

/**
 * Keeps the host's config for the ad module once the ad service has been initialised.
 */
class ServiceHub private constructor() {

    @Volatile
    private var config: AppConfigSource? = null

    /** The host's logger; null before [setup]. */
    val logger: MainService?
        get() = config?.service

    /** The host's report sink; null before [setup]. */
    val dataSource: MainDataSource?
        get() = config?.dataSource

    fun setup(config: AppConfigSource) {
        this.config = config
    }

    companion object {
        @JvmStatic
        val instance: ServiceHub by lazy { ServiceHub() }
    }
}
