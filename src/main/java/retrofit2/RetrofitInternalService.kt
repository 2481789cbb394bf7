package retrofit2

/**
 * The `_Internal` twin of a [RetrofitService] interface: the same methods with the HTTP
 * annotations Retrofit needs.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RetrofitInternalService
