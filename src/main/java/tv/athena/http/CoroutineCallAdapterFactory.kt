/*
 * A request adapter factory: get returns an adapter only when the raw return type is Deferred, and
 * null otherwise. The adapter makes a CompletableDeferred, ties its cancellation to the request,
 * starts the request and returns the Deferred without waiting for the response.
 */
package tv.athena.http

import java.lang.reflect.Type
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.RequestAdapter
import tv.athena.http.api.callback.ICallback
import tv.athena.util.ClazzTypeUtils

/**
 * Serves methods declared to return `Deferred<T>`: the request is sent at once and the Deferred
 * completes with its result, or with the failure; cancelling the Deferred cancels the request.
 */
class CoroutineCallAdapterFactory private constructor() : RequestAdapter.Factory() {

    companion object {
        @JvmStatic
        fun create(): CoroutineCallAdapterFactory = CoroutineCallAdapterFactory()
    }

    override fun get(returnType: Type, annotations: Array<Annotation>, httpService: HttpService): RequestAdapter<*, *>? {
        if (Deferred::class.java != ClazzTypeUtils.getRawType(returnType)) {
            return null
        }
        return object : RequestAdapter<Any?, Deferred<Any?>> {
            override fun adapt(request: RequestImpl<Any?>): Deferred<Any?> {
                val deferred = CompletableDeferred<Any?>()
                // This runs on every completion, but the isCancelled check lets only cancellation
                // cancel the request, not a success or a failure.
                deferred.invokeOnCompletion {
                    if (deferred.isCancelled) {
                        request.cancel()
                    }
                }
                request.execute(object : ICallback<Any?> {
                    override fun onResponse(iResponse: IResponse<Any?>) {
                        // A null result completes the Deferred with null rather than failing it.
                        deferred.complete(iResponse.getResult())
                    }

                    override fun onFailure(iRequest: IRequest<Any?>, throwable: Throwable?) {
                        // A missing throwable is replaced, so the Deferred always fails with an
                        // exception naming the URL.
                        deferred.completeExceptionally(throwable ?: IllegalStateException("request failed: ${iRequest.getUrl()}"))
                    }
                })
                return deferred
            }
        }
    }
}
