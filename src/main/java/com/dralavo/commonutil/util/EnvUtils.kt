package com.dralavo.commonutil.util

/**
 * Test or production server environment, kept in [PrefUtils]; a switch takes effect once the
 * services that read it are built again, i.e. after a restart.
 */
object EnvUtils {

    private const val KEY_TEST_ENV = "env_is_test"

    @JvmStatic
    fun isTestEnv(): Boolean = PrefUtils.getBoolean(KEY_TEST_ENV, false)

    @JvmStatic
    fun switchEnv() = PrefUtils.putBoolean(KEY_TEST_ENV, !isTestEnv())
}
