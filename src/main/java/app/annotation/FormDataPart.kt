/*
 * Runtime-visible parameter annotation whose multipartType attribute defaults to
 * multipart/form-data.
 */
package app.annotation

import marker.ExperimentalMarker

@ExperimentalMarker
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class FormDataPart(val multipartType: String = "multipart/form-data")
