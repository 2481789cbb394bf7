package tv.athena.http.api

interface IResponseInterceptor {

    /**
     * Sees every finished request: [iResponse] is null when the transport failed with [throwable];
     * [cost] is the time in ms since the request started.
     */
    fun intercept(iRequest: IRequest<*>, iResponse: IResponse<*>?, cost: Long, throwable: Throwable?)
}
