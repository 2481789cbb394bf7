package saveme

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Saves the [Save] fields of an object (its class and superclasses) into a Bundle and puts them
 * back. A field is stored under "<declaring class>.<field name>"; a Parcelable goes in as a
 * Parcelable, anything else Serializable as a Serializable; a null value is stored as absent.
 */
object SaveMeAPI {

    @JvmStatic
    fun save(target: Any, bundle: Bundle) {
        for (field in savedFields(target.javaClass)) {
            val key = key(field)
            when (val value = field.get(target)) {
                null -> bundle.remove(key)
                is Parcelable -> bundle.putParcelable(key, value)
                is Serializable -> bundle.putSerializable(key, value)
                else -> throw IllegalArgumentException("@Save field $key is neither Parcelable nor Serializable")
            }
        }
    }

    /** Sets each [Save] field that [bundle] holds a value for; the others keep their value. */
    @JvmStatic
    fun restore(target: Any, bundle: Bundle) {
        for (field in savedFields(target.javaClass)) {
            val key = key(field)
            if (bundle.containsKey(key)) {
                @Suppress("DEPRECATION")
                field.set(target, bundle.get(key))
            }
        }
    }

    private fun key(field: Field) = field.declaringClass.name + "." + field.name

    private fun savedFields(type: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var c: Class<*>? = type
        while (c != null && c != Any::class.java) {
            for (field in c.declaredFields) {
                if (field.isAnnotationPresent(Save::class.java) && !Modifier.isStatic(field.modifiers)) {
                    field.isAccessible = true
                    fields.add(field)
                }
            }
            c = c.superclass
        }
        return fields
    }
}
