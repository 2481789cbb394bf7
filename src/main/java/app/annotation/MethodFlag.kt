/*
 * Attribute-less function annotation, retained at runtime so reflection can detect it.
 */
package app.annotation

import marker.ExperimentalMarker

@ExperimentalMarker
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class MethodFlag
