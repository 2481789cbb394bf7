/*
 * Function annotation kept at runtime so reflection can read its baseUrlMapping and url strings.
 */
package app.annotation

import marker.ExperimentalMarker

@ExperimentalMarker
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class DeleteMapping(
        val baseUrlMapping: String = "",
        val url: String = "")
