package com.ai.fly.base.repository

/** The app's servers, each with its own Retrofit instance in CommonService. */
enum class ServerApiType {
    PHP,
    WUP,
    PHP_REPORT,
    WUP_REPORT,
    LOCATION
}
