/*
 * Contract for requesting config asynchronously through success and optional error callbacks, then
 * delivering responses.
 */
package tv.athena.config.manager.data

interface ConfigLoader {
    fun requestConfig(
        request: ConfigRequest,
        onSuccess: (ConfigResponse)->Unit,
        onError: ((Throwable)->Unit)?
    )
    fun deliverResponse(response: ConfigResponse)

    class ConfigLoaderHelper {
    }
}
