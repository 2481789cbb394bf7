/*
 * Immutable outcome of a music service call: status code, message, error, payload.
 */
package com.bi.musicstore.music

data class MusicResult<out T> (
    val code: Int = 0,
    val msg: String? = null,
    val exception: Throwable? = null,
    val data: T? = null
)
