/*
 * Defines an opt-in-required annotation that can only mark other annotation classes, kept in
 * binary output.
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
public annotation class PreviewOptIn
