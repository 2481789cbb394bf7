/*
 * Declares an opt-in-required annotation for annotation classes only, marked as available since
 * Kotlin 1.3.
 */
package optin

import marker.ExperimentalMarker
import marker.OptInMarker

@ExperimentalMarker
@OptInMarker
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS)
@RequiresOptIn
@SinceKotlin("1.3")
public annotation class UnstableOptIn
