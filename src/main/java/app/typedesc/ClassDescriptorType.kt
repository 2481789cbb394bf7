/*
 * Wraps a ClassDescriptor as a type supplier whose type is the descriptor's defaultType, read on
 * each access. Equality, hashing and the "Class{...}" text all derive from the descriptor alone.
 */
package app.typedesc

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.types.g0_2

// source is accepted but not used
open class ClassDescriptorType(
    final override val classDescriptor: ClassDescriptor,
    source: ClassDescriptorType?
) : TypeSupplier, ClassDescriptorProvider {

    private val cachedDescriptor = classDescriptor

    override val type: g0_2
        get() = cachedDescriptor.defaultType

    /**
     * Any two ClassDescriptorType instances, subclasses included, are equal when their descriptors
     * are equal. hashCode uses the same descriptor, so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ClassDescriptorType) {
            return false
        }
        return classDescriptor == other.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    override fun toString(): String {
        return "Class{$type}"
    }
}
