/*
 * Declares a TypeCarrier that also exposes a ClassDescriptor.
 */
package app.typedesc

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor

interface ClassDescriptorProvider : TypeCarrier  {
    val classDescriptor: ClassDescriptor
}
