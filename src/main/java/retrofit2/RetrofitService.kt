package retrofit2

/**
 * A service interface without HTTP annotations of its own: [RetrofitEx.create] routes its calls to
 * its twin `<SimpleName>_Internal` in the same package when there is one.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class RetrofitService
