/*
 * Runtime-visible parameter annotation whose multipartType attribute defaults to multipart/mixed.
 */
package app.annotation

import marker.ExperimentalMarker

@ExperimentalMarker
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class MixedPart(val multipartType: String = "multipart/mixed")
