package com.ai.fly.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * JSON bean describing a host and the IP addresses it maps to.
 */
data class HiidoHostConfig(
    @SerializedName("host")
    var host: String? = null,

    @SerializedName("ip_list")
    var ipList: List<String>? = null
) : Serializable {

    /**
     * Key name carried on the class itself, separate from the "host" and "ip_list" JSON field
     * names.
     */
    companion object{
        const val Key = "hiido_host"
    }
}
