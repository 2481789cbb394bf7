/*
 * Declares URL-keyed downloading: start with an optional listener, cancel, check the cache and get
 * a proxy URL, plus create and release calls.
 */
package mt.service.billing

import android.content.Context
import androidx.annotation.Keep
import wf.DownloadListener

@Keep
interface IBillingDownloadService {
    fun startDownload(url : String, listener : DownloadListener?)
    fun release()
    fun cancelDownload(url: String)
    fun newInstance(context: Context)
    fun getProxyUrl(url: String): String
    fun isCached(url: String): Boolean
}
