/*
 * Holds an ordered set of top-level ClassIds built from six r_2 values.
 */
package app.syrovik

import kotlin.reflect.jvm.internal.impl.load.java.r_2
import kotlin.reflect.jvm.internal.impl.name.ClassId

object JvmTypeIdRegistry {
    val jvmTypeIds: Set<ClassId>
        get() = JVM_TYPE_IDS

    /**
     * linkedSetOf keeps the list order and drops duplicates. jvmTypeIds returns this same set.
     */
    @JvmField
    val JVM_TYPE_IDS: Set<ClassId> =
        listOf(
            r_2.a,
            r_2.h,
            r_2.i,
            r_2.c,
            r_2.d,
            r_2.f,
        ).mapTo(linkedSetOf(), ClassId::topLevel)
}
