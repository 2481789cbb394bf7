package marker

/** Marks an annotation class of the app's own API as experimental; it carries no behaviour. */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS)
annotation class ExperimentalMarker
