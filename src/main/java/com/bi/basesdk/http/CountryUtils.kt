package com.bi.basesdk.http

object CountryUtils {

    /** The server's country for this user, or the device's country before the server has told it. */
    fun country(): String = HttpEnv.getCountry().ifEmpty { HttpEnv.getSysCountry() }
}
