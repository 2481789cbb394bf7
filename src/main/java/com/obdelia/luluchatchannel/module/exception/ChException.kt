/*
 * Throwable that carries a numeric code and a text content for callers.
 */
package com.obdelia.luluchatchannel.module.exception

class ChException(
    val code: Int, val content: String,
) : Throwable()
