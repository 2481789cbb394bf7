package response

import com.dralavo.arch.repository.DataFrom

/**
 * One answer of a repository fetch: where it came from (cache or network), its value or its error.
 * [dataFrom] (and [requestFrom]), [body] and [payload] are the same values under the names callers use.
 */
class NotificationResponse<T>(@JvmField val from: DataFrom?, @JvmField val data: T?, @JvmField val error: Throwable?) {
    @JvmField val dataFrom: DataFrom? = from
    @JvmField val body: T? = data
    @JvmField val payload: T? = data
    @JvmField val requestFrom: DataFrom? = from

    override fun toString() = "NotificationResponse{from=$from, data=$data, error=$error}"
}
