package com.ai.fly.base.service

import okhttp3.Interceptor

/**
 * Runs on the PHP (non-WUP) calls of CommonService's client, see
 * [CommonService.addPhpHttpClientInterceptor]; returns the chain to go on with, or null to keep
 * the given one.
 */
interface PhpHttpInterceptor {
    fun intercept(chain: Interceptor.Chain): Interceptor.Chain?
}
