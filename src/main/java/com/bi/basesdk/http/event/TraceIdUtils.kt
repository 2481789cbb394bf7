package com.bi.basesdk.http.event

import okhttp3.Request

object TraceIdUtils {

    /** The trace id that the header interceptors put on the request, or "" when it has none. */
    fun traceId(request: Request): String = request.header("X-traceid") ?: request.header("traceid") ?: ""
}
