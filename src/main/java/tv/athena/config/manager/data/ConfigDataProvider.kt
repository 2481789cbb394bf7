/*
 * Keeps one business's config in a map that each successful fetch replaces whole. Creation
 * subscribes to Sly and starts a fetch. refreshConfig sends the current bssVersion through
 * requestConfig, whose callbacks lead either to deliverResponse or to an UPDATE_FAILED report.
 * deliverResponse compares the old and new maps to find the changed keys before it swaps them.
 */
package tv.athena.config.manager.data

import app.log2.LogFacade
import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

/**
 * Holds the key-value config of one business ([bssCode]) fetched from the config server: fetches
 * it when created and on every [RefreshConfigEvent], tells [listener] how each fetch ended and
 * posts a [ConfigChangedEvent] with the keys whose values changed.
 */
class ConfigDataProvider(
    private val bssCode: String,
    private val listener: ConfigUpdateListener
) : ConfigLoader {

    interface ConfigUpdateListener {
        /** [UPDATE_SUCCESS] or [UPDATE_FAILED]. */
        fun onConfigUpdateResult(code: Int)
    }

    companion object {
        private const val TAG = "AppConfig"
        const val UPDATE_SUCCESS = 5
        const val UPDATE_FAILED = 6
    }

    /**
     * Replaced, never mutated, so a map returned by getConfigMap stays a consistent snapshot.
     */
    @Volatile
    private var configMap: Map<String, String> = emptyMap()

    /**
     * Sent with each request, and updated only by a response with code 0.
     */
    @Volatile
    private var bssVersion = 0L

    /**
     * The fields above are initialised before this block runs, so the first refreshConfig reads a
     * real map and version.
     */
    init {
        Sly.subscribe(this)
        refreshConfig()
    }

    fun getConfigMap(): Map<String, String> = configMap

    fun refreshConfig() {
        requestConfig(ConfigRequest(bssCode, bssVersion), ::deliverResponse) { e ->
            LogFacade.errorWithCause(TAG, "config request failed", e)
            listener.onConfigUpdateResult(UPDATE_FAILED)
        }
    }

    @MessageBinding
    fun onRefreshConfigEvent(event: RefreshConfigEvent) {
        refreshConfig()
    }

    override fun requestConfig(
        request: ConfigRequest,
        onSuccess: (ConfigResponse) -> Unit,
        onError: ((Throwable) -> Unit)?
    ) {
        val httpService = Axis.getService(IHttpService::class.java)
        // Without an IHttpService, the request fails at once through onError and nothing is sent.
        if (httpService == null) {
            onError?.invoke(IllegalStateException("no IHttpService"))
            return
        }
        httpService.create(ConfigApi::class.java).getConfig(request.buildParamMap())
            .execute(object : ICallback<ConfigResponse> {
                override fun onResponse(iResponse: IResponse<ConfigResponse>) {
                    val response = iResponse.result
                    // A null result means the body produced no ConfigResponse, and the HTTP status
                    // is kept in the error message.
                    if (response == null) {
                        onError?.invoke(IllegalStateException("unreadable config response, status ${iResponse.statusCode}"))
                    } else {
                        onSuccess(response)
                    }
                }

                override fun onFailure(iRequest: IRequest<ConfigResponse>, throwable: Throwable?) {
                    // A missing throwable is replaced, so onError always gets an exception naming
                    // the URL.
                    onError?.invoke(throwable ?: IllegalStateException("config request failed: ${iRequest.url}"))
                }
            })
    }

    override fun deliverResponse(response: ConfigResponse) {
        // A nonzero code leaves both the map and the version as they were.
        if (response.code != 0) {
            LogFacade.info(TAG, "config server refused: ${response.code} ${response.message}")
            listener.onConfigUpdateResult(UPDATE_FAILED)
            return
        }
        val old = configMap
        // Null data counts as an empty map, so every old key is reported as changed.
        val new = response.data ?: emptyMap()
        // Example: old {a=1, b=2} and new {b=3, c=4} give the keys a, b and c, and all three
        // differ, so all are listed. A key whose value is equal in both maps is left out.
        val changed = (old.keys + new.keys).filterTo(ArrayList()) { old[it] != new[it] }
        configMap = new
        bssVersion = response.bssVersion
        // The listener is told first; the event follows only when at least one key changed.
        listener.onConfigUpdateResult(UPDATE_SUCCESS)
        if (changed.isNotEmpty()) {
            Sly.postMessage(ConfigChangedEvent(bssCode, changed))
        }
    }
}
