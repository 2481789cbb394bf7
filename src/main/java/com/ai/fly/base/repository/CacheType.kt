package com.ai.fly.base.repository

/** How cached responses are stored: JSON for REST beans, WUP for JCE structs. */
enum class CacheType {
    JSON,
    WUP
}
