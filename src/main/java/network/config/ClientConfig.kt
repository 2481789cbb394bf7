/*
 * Immutable client identity values; every field defaults to zero or an empty string.
 */
package network.config

class ClientConfig(
    val appId:Int = 0,
    val userId:Long = 0L,
    val userAgent:String ="",
    val deviceId:String="",
    val country:String=""
)
