package com.yy.mobile.util

import com.dralavo.commonutil.util.EnvUtils
import java.util.UUID

object CommonUtils {

    /** A new id for each request, to follow it through the servers' logs. */
    @JvmStatic
    fun getCommonTraceId(): String = UUID.randomUUID().toString().replace("-", "")

    /** Name of the server environment: "test" or "product". */
    @JvmStatic
    fun getServerEnv(): String = if (EnvUtils.isTestEnv()) "test" else "product"

    /** Whether the app talks to a server environment other than production. */
    @JvmStatic
    fun isEnvProductPre(): Boolean = EnvUtils.isTestEnv()
}
