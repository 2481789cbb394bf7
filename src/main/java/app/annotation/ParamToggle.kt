/*
 * Parameter marker with no attributes, kept at runtime for reflective lookup.
 */
package app.annotation

import marker.ExperimentalMarker

@ExperimentalMarker
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class ParamToggle
