package app.optin

import marker.OptInMarker
import kotlin.RequiresOptIn
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 标志注解，具有此注解的被称为实验性API，使用前需要显式选择加入。
 */
@OptInMarker
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@RequiresOptIn
@SinceKotlin("1.3")
annotation class ExperimentalApiMarker
