/*
 * Annotation pairing a DAO class with its entity class, on classes or functions.
 */
package tv.athena.annotation

import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
annotation class DataBaseTable(val daoClass: KClass<*>, val entityClass: KClass<*>)
