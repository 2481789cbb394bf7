package app.marker

/** Marks a type kept whole for (de)serialisation; it has no effect at run time. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class TypeAnnotation
