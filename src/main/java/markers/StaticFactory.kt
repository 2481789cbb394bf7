package markers

/** Marks the static function that makes a new instance of its class. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION)
annotation class StaticFactory
