package saveme

/**
 * Marks a field whose value SaveMeAPI.save puts into a Bundle and SaveMeAPI.restore sets back.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Save
