package com.yy.mobile.http.download

import java.io.IOException

/**
 * Why a download ended without a file: [code] is the HTTP status for an HTTP error, otherwise one
 * of the negative codes below.
 */
class DownloadException(val code: Int, message: String?, cause: Throwable? = null) : Exception(message, cause) {

    /** Transport errors, a short body, server errors and a stale range are worth another attempt. */
    fun needRetry(): Boolean = when (code) {
        CODE_NETWORK, CODE_SIZE_INVALID, HTTP_RANGE_NOT_SATISFIABLE -> true
        else -> code >= 500
    }

    companion object {
        const val CODE_CANCELED = -1
        const val CODE_CANCELED_INSIDE = -2
        const val CODE_SIZE_INVALID = -3
        const val CODE_NETWORK = -4
        const val CODE_UNKNOWN = -5
        private const val HTTP_RANGE_NOT_SATISFIABLE = 416

        @JvmStatic
        fun cancelException() = DownloadException(CODE_CANCELED, "download canceled")

        /** Stopped by the dispatcher to make room for a task of higher priority. */
        @JvmStatic
        fun cancelInsideException() = DownloadException(CODE_CANCELED_INSIDE, "download canceled inside")

        @JvmStatic
        fun responseSizeInvalid(message: String) = DownloadException(CODE_SIZE_INVALID, message)

        @JvmStatic
        fun httpCodeException(httpCode: Int) = DownloadException(httpCode, "http code $httpCode")

        @JvmStatic
        fun transformException(e: Throwable): DownloadException = when (e) {
            is DownloadException -> e
            is IOException -> DownloadException(CODE_NETWORK, e.message, e)
            else -> DownloadException(CODE_UNKNOWN, e.message, e)
        }
    }
}
