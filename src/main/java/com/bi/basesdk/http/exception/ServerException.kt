package com.bi.basesdk.http.exception

/** The server answered, but with an error code instead of a result. */
class ServerException(val code: Int, message: String?) : RuntimeException(message)
