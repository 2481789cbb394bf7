/*
 * Class annotation naming a database file and version; defaults demo.db, 1.
 */
package tv.athena.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
annotation class DataBaseCreate(val dbName: String = "demo.db", val version: Int = 1)
