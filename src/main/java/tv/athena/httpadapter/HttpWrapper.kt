/*
 * Holds a request's success and failure callbacks, both no-ops by default.
 */
package tv.athena.httpadapter

import tv.athena.http.api.IRequest

class HttpWrapper<T> {
    var successCallback: (T) -> Unit = {}

    var failCallback: (IRequest<T>, Throwable) -> Unit = { _, _ -> }
}
