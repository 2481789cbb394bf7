package saveme

/**
 * Marks a field whose value [SaveMeAPI] keeps in the saved instance state.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Save
