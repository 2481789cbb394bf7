/*
 * Proxy selector that returns only a direct connection for every URI.
 */
package app.net

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/**
 * [ProxySelector] that never use any proxy
 */
object NoProxySelector : ProxySelector() {

    override fun select(uri: URI?): List<Proxy> {
        // A null URI throws IllegalArgumentException through require.
        require(uri != null) { "uri must not be null" }
        return listOf(Proxy.NO_PROXY)
    }

    /**
     * Failures are ignored, since no proxy is ever chosen.
     */
    override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
}
