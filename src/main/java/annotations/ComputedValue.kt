package annotations

/** Marks a function whose value is made anew on each call (a factory), not kept. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION)
annotation class ComputedValue
