package marker

/** Marks an annotation class that callers must opt in to (an opt-in marker of the app's own API); it carries no behaviour. */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS)
annotation class OptInMarker
