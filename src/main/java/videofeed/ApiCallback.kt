/*
 * Receives a request's outcome: the parsed result on success, otherwise a ChException.
 */
package videofeed

import com.obdelia.luluchatchannel.module.exception.ChException

interface ApiCallback<T> {
    fun onResponse(result: T)
    fun onError(e: ChException)
}
