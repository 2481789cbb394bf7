package tv.athena.config.manager.data

import app.annotation.PostMapping
import app.annotation.ParamMarker
import tv.athena.http.api.IRequest

/** The config server's API, reached through IHttpService; the base URL is the one given to AppConfig.init. */
interface ConfigApi {

    /** Form fields: those of [ConfigRequest.buildParamMap]. */
    @PostMapping(baseUrlMapping = HOST_KEY, url = "/config/v1/getConfig")
    fun getConfig(@ParamMarker params: Map<String, String>): IRequest<ConfigResponse>

    companion object {
        /** The host key AppConfig.init registers the base URL under. */
        const val HOST_KEY = "AppConfig_EnvHost_Key"
    }
}
