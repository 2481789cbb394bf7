package tv.athena.annotation

/**
 *  Methods and constructors labeled with this annotation are kept by Proguard.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR)
@MustBeDocumented
annotation class ProguardKeepMethod()
