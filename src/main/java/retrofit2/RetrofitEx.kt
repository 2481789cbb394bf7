package retrofit2

import okhttp3.OkHttpClient
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

/**
 * Retrofit that also serves [RetrofitService] interfaces: for such an interface X whose package has
 * an interface `X_Internal` (by simple name, also for nested X), create returns X backed by
 * Retrofit's proxy of X_Internal, each call going to the X_Internal method of the same name and
 * parameters. Other interfaces go to Retrofit as they are.
 */
class RetrofitEx private constructor(private val retrofit: Retrofit) {

    fun <T> create(service: Class<T>): T {
        val internal = internalOf(service) ?: return retrofit.create(service)
        val target = retrofit.create(internal)
        val proxy = Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
            val targetMethod = if (method.declaringClass == Any::class.java) {
                method
            } else {
                internal.getMethod(method.name, *method.parameterTypes)
            }
            try {
                targetMethod.invoke(target, *(args ?: emptyArray()))
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
        return service.cast(proxy)
    }

    private fun internalOf(service: Class<*>): Class<*>? {
        if (!service.isAnnotationPresent(RetrofitService::class.java)) {
            return null
        }
        val name = service.name.substringBeforeLast('.') + "." + service.simpleName + "_Internal"
        return try {
            Class.forName(name, false, service.classLoader)
        } catch (e: ClassNotFoundException) {
            null
        }
    }

    class Builder {
        private val builder = Retrofit.Builder()

        fun client(client: OkHttpClient) = apply { builder.client(client) }

        fun baseUrl(baseUrl: String) = apply { builder.baseUrl(baseUrl) }

        fun addConverterFactory(factory: Converter.Factory) = apply { builder.addConverterFactory(factory) }

        fun addCallAdapterFactory(factory: CallAdapter.Factory) = apply { builder.addCallAdapterFactory(factory) }

        fun build() = RetrofitEx(builder.build())
    }
}
