package com.bi.basesdk.http

object HttpConfig {

    /** Whether the HTTP client offers HTTP/2 (OkHttp's default); the client setup turns it off when it does not. */
    @Volatile
    var isHttp2Enabled = true
}
