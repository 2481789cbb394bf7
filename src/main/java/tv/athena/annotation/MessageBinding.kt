/*
 * Runtime-visible function annotation carrying a delay and scheduler, both defaulting to 0.
 */
package tv.athena.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
@MustBeDocumented
annotation class MessageBinding(val delay:Long = 0, val scheduler: Int = 0)
