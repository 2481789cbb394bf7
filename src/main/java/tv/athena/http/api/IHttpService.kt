package tv.athena.http.api

import java.util.concurrent.TimeUnit

/**
 * The app's own HTTP client: [create] turns an interface whose methods carry the request
 * annotations of `app.annotation` into requests; [config] changes the shared client.
 */
interface IHttpService {

    fun config(): IHttpConfig

    fun <T> create(service: Class<T>): T

    interface IHttpConfig {
        fun connectTimeout(timeout: Long, unit: TimeUnit): IHttpConfig

        fun readTimeout(timeout: Long, unit: TimeUnit): IHttpConfig

        fun writeTimeout(timeout: Long, unit: TimeUnit): IHttpConfig

        /**
         * Puts an entry in the service's map that a request annotation's `baseUrlMapping` names,
         * so the key stands for a base URL.
         */
        fun addHeader(key: String, url: String): IHttpConfig

        /** Names [url] as the base URL of requests whose `baseUrlMapping` is [key]. */
        fun putHost(key: String, url: String): IHttpConfig = addHeader(key, url)

        /** Rebuilds the shared client with this configuration. */
        fun apply(): IHttpService
    }
}
