/*
 * Declares an annotation usable only on annotation classes; using it requires explicit opt-in.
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
public annotation class InternalOptIn
