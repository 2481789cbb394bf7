/*
 * Declares a TypeCarrier that also exposes a simpleType of type a0_2.
 */
package app.typedesc

import kotlin.reflect.jvm.internal.impl.types.a0_2

interface SimpleTypeProvider : TypeCarrier  {
    val simpleType: a0_2
}
