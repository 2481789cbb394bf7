package interceptor

import java.net.InetAddress
import okhttp3.Dns
import tv.athena.http.api.IDns

/** OkHttp's Dns over the service's [IDns]. */
class DnsAdapter(private val dns: IDns) : Dns {
    override fun lookup(hostname: String): List<InetAddress> = dns.lookup(hostname)
}
