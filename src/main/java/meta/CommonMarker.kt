package meta

/** Marks a type-use qualifier annotation as one of the app's common qualifiers; it carries no behaviour. */
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.ANNOTATION_CLASS)
annotation class CommonMarker
