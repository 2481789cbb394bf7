package tv.athena.annotation

/**
 * Annotates used for database update
 *
 * @param migration: The name of the migration.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FIELD)
@MustBeDocumented
annotation class DatabaseMigration(val migration: String)
