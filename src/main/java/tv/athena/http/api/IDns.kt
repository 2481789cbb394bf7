package tv.athena.http.api

import java.net.InetAddress

/** Host name resolution for the HTTP client. */
interface IDns {
    fun lookup(hostname: String): List<InetAddress>
}
