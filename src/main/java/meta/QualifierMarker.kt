package meta

/** Marks an annotation class as a type qualifier; it carries no behaviour. */
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.ANNOTATION_CLASS)
annotation class QualifierMarker
