package tv.athena.http.api

interface IRequestInterceptor {

    /** @return false to stop the request before it is sent */
    fun intercept(request: IRequest<*>): Boolean
}
