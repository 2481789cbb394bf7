/*
 * Attribute-less parameter annotation, retained at runtime so reflection can detect it.
 */
package app.annotation

import marker.ExperimentalMarker

@ExperimentalMarker
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class ParamFlag
