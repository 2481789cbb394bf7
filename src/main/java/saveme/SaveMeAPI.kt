/*
 * Copies the non-static @Save fields of an object and its superclasses into a Bundle and back by
 * reflection; save and restore share one field walk and key scheme. Saved collections come back as
 * ArrayLists, so restore rebuilds them as the field's own collection type.
 */
package saveme

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Saves the [Save] fields of an object (its class and superclasses) into a Bundle and restores them,
 * keyed by declaring class and field name. Values must be Parcelable, Serializable or lists of
 * Parcelables; a null value is saved as null.
 */
object SaveMeAPI {

    @JvmStatic
    fun save(target: Any, bundle: Bundle) {
        for (field in savedFields(target.javaClass)) {
            val key = keyOf(field)
            when (val value = field.get(target)) {
                // Kept as a present key with a null value, so restore sets the field back to null.
                null -> bundle.putSerializable(key, null)
                is Collection<*> ->
                    if (value.all { it is Parcelable }) {
                        @Suppress("UNCHECKED_CAST")
                        bundle.putParcelableArrayList(key, ArrayList(value as Collection<Parcelable>))
                    } else {
                        bundle.putSerializable(key, ArrayList(value))
                    }
                is Parcelable -> bundle.putParcelable(key, value)
                is Serializable -> bundle.putSerializable(key, value)
                else -> throw IllegalArgumentException(
                    "@Save field ${field.declaringClass.name}.${field.name} holds a " +
                        "${value.javaClass.name}, which a Bundle cannot keep"
                )
            }
        }
    }

    /** Fields without an entry in the bundle keep their current value. */
    @JvmStatic
    fun restore(target: Any, bundle: Bundle) {
        for (field in savedFields(target.javaClass)) {
            val key = keyOf(field)
            if (!bundle.containsKey(key)) {
                continue
            }
            @Suppress("DEPRECATION")
            val value = bundle.get(key)
            // Field.set cannot put null into a primitive field, so the field keeps its value.
            if (value == null && field.type.isPrimitive) {
                continue
            }
            // Example: a Set field saved as an ArrayList is rebuilt as a LinkedHashSet.
            if (value is Collection<*> && !field.type.isInstance(value)) {
                field.set(target, asFieldType(field.type, value))
                continue
            }
            field.set(target, value)
        }
    }

    private fun savedFields(type: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var c: Class<*>? = type
        // Stops at Any; the subclass's fields come first, then each superclass's.
        while (c != null && c != Any::class.java) {
            for (field in c.declaredFields) {
                if (field.isAnnotationPresent(Save::class.java) && !Modifier.isStatic(field.modifiers)) {
                    // Lets private fields be read and set.
                    field.isAccessible = true
                    fields.add(field)
                }
            }
            c = c.superclass
        }
        return fields
    }

    /**
     * Field count of com.x.Foo gives saveme:com.x.Foo.count; the declaring class keeps same-named
     * fields of a class and its superclass apart.
     */
    private fun keyOf(field: Field) = "saveme:" + field.declaringClass.name + "." + field.name

    private fun asFieldType(type: Class<*>, value: Collection<*>): Any {
        if (type.isAssignableFrom(java.util.LinkedHashSet::class.java)) return java.util.LinkedHashSet(value)
        if (type.isAssignableFrom(java.util.TreeSet::class.java)) return java.util.TreeSet(value)
        if (type.isAssignableFrom(java.util.ArrayDeque::class.java)) return java.util.ArrayDeque(value)
        @Suppress("UNCHECKED_CAST")
        val copy = type.getDeclaredConstructor().newInstance() as MutableCollection<Any?>
        copy.addAll(value)
        return copy
    }
}
