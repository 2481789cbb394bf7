package tv.athena.annotation

/**
 * Classes and annotation classes labeled with this annotation are kept by Proguard.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
@MustBeDocumented
annotation class ProguardKeepClass()
