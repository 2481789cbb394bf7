/*
 * Supplies the client config and Retrofit instance that NetworkConfigHolder forwards.
 */
package network.config

import retrofit2.Retrofit

interface ConfigCallback {

    fun getConfig():ClientConfig

    fun getRetrofit():Retrofit
}
