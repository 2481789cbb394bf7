package tv.athena.http.api

import java.lang.reflect.Type
import tv.athena.http.HttpService
import tv.athena.http.RequestImpl

/** Turns a built request [R] into what a service method returns, [T]. */
interface RequestAdapter<R, T> {

    fun adapt(request: RequestImpl<R>): T

    abstract class Factory {
        /** An adapter for a method returning [returnType], or null when this factory has none. */
        abstract fun get(returnType: Type, annotations: Array<Annotation>, httpService: HttpService): RequestAdapter<*, *>?
    }
}
