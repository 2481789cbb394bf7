package tv.athena.config.manager.data

/**
 * Answer of the config server: `code` 0 is success; `data` holds every key of the business
 * (`bssMode` "all"), each value a string (JSON text for structured values), at `bssVersion`.
 */
class ConfigResponse(
    val code: Int = -1,
    val message: String? = null,
    val bssCode: String? = null,
    val bssVersion: Long = 0,
    val data: Map<String, String>? = null
)
