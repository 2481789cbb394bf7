/*
 * Routes ICallback results to an HttpWrapper's callbacks; wrapper and request must be set before
 * any callback arrives.
 */
package tv.athena.httpadapter

import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

class HttpWrapperCallback : ICallback<Any> {
    lateinit var wrapper: HttpWrapper<Any>
    lateinit var request: IRequest<Any>
    override fun onResponse(iResponse: IResponse<Any>) {
        // A null result counts as a failure, reported with the status code.
        iResponse.result?.let(wrapper.successCallback)
                ?: wrapper.failCallback(request, Exception("statusCode :${iResponse.statusCode} result is null"))
    }

    override fun onFailure(iRequest: IRequest<Any>, throwable: Throwable?) {
        wrapper.failCallback(iRequest, throwable ?: Exception("http request error "))
    }

}
