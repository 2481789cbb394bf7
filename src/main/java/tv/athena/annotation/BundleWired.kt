package tv.athena.annotation

/**
 * Annotates used for automatic wired serialized arguments with [Bundle] bundle
 *
 *  ```
 * @BundleWired(name = "string_name")
 * val stringArg: String? = null
 * ```
 *
 * @param name: The key of the argument in the [Bundle].
 * @param required: whether the argument is required
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FIELD)
@MustBeDocumented
annotation class BundleWired(val name: String, val required: Boolean = false)
