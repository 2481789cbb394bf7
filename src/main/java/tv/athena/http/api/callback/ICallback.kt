package tv.athena.http.api.callback

import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse

interface ICallback<T> {

    /** A 2xx response. */
    fun onResponse(iResponse: IResponse<T>)

    /** A transport failure, a stopped request, or a response outside 2xx. */
    fun onFailure(iRequest: IRequest<T>, throwable: Throwable?)
}
