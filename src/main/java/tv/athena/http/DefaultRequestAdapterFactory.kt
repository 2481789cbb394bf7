/*
 * get serves a raw return type that lies between RequestImpl and IRequest in the type hierarchy,
 * and the adapter hands back the built request unchanged.
 */
package tv.athena.http

import java.lang.reflect.Type
import tv.athena.http.api.IRequest
import tv.athena.http.api.RequestAdapter
import tv.athena.util.ClazzTypeUtils

/** Serves methods declared to return `IRequest<T>` (or a subtype): the built request itself. */
class DefaultRequestAdapterFactory : RequestAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, httpService: HttpService): RequestAdapter<*, *>? {
        val raw = ClazzTypeUtils.getRawType(returnType) ?: return null
        // IRequest and RequestImpl pass both checks. Object fails the second check, and String
        // fails the first.
        if (!raw.isAssignableFrom(RequestImpl::class.java) || !IRequest::class.java.isAssignableFrom(raw)) {
            return null
        }
        return object : RequestAdapter<Any?, IRequest<Any?>> {
            override fun adapt(request: RequestImpl<Any?>): IRequest<Any?> = request
        }
    }
}
