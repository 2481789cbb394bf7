/*
 * getRawType is the base the other helpers build on. getSupertype calls the recursive
 * findSupertype, which binds each class's type parameters to the arguments seen so far and uses
 * substitute to rewrite the next supertype before going up a level.
 */
package tv.athena.util

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/**
 * Reflection helpers for the service interfaces of tv.athena.http: raw classes, type arguments
 * and generic supertypes of declared parameter and return types.
 */
object ClazzTypeUtils {

    fun validateServiceInterface(service: Class<*>) {
        require(service.isInterface) { "API declarations must be interfaces." }
        require(service.typeParameters.isEmpty()) { "Type parameters are unsupported on ${service.name}" }
    }

    /**
     * An array comes back as the class of an empty array of the component's raw type, so
     * List<String>[] gives List[]. A type variable becomes Object, and a wildcard becomes its
     * first upper bound.
     */
    fun getRawType(type: Type?): Class<*>? = when (type) {
        null -> null
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is TypeVariable<*> -> Any::class.java
        is WildcardType -> getRawType(type.upperBounds[0])
        else -> throw IllegalArgumentException("Unexpected type $type of ${type.javaClass.name}")
    }

    /** Type argument [index] of [type], a wildcard standing for its upper bound. */
    fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
        val types = type.actualTypeArguments
        require(index in types.indices) { "Index $index not in range [0,${types.size}) for $type" }
        val paramType = types[index]
        // E.g. List<? extends User> at index 0 gives User.
        return if (paramType is WildcardType) paramType.upperBounds[0] else paramType
    }

    /** The result type of a method returning `X<T>`, that is T. */
    fun getCallResponseType(returnType: Type): Type {
        // E.g. IRequest<User> gives User, while a raw IRequest fails here.
        require(returnType is ParameterizedType) { "Return type must be parameterized as X<Foo> or X<? extends Foo>: $returnType" }
        return getParameterUpperBound(0, returnType)
    }

    /**
     * [toResolve], a supertype of [rawType], as seen from [context] (a type whose raw class is
     * [rawType]): `getSupertype(HashMap<String, Int>, HashMap, Map)` is `Map<String, Int>`.
     */
    fun getSupertype(context: Type?, rawType: Class<*>, toResolve: Class<*>): Type {
        require(toResolve.isAssignableFrom(rawType)) { "$toResolve is not a supertype of $rawType" }
        // A null context stands for the raw class. When no path is found, the raw toResolve is
        // returned.
        return findSupertype(context ?: rawType, toResolve) ?: toResolve
    }

    private fun findSupertype(type: Type, toResolve: Class<*>): Type? {
        val raw = getRawType(type) ?: return null
        if (raw == toResolve) return type
        val bindings = HashMap<TypeVariable<*>, Type>()
        if (type is ParameterizedType) {
            // E.g. HashMap<String, Int> binds K to String and V to Int, which substitute then puts
            // into AbstractMap<K, V> and Map<K, V>.
            raw.typeParameters.forEachIndexed { i, variable -> bindings[variable] = type.actualTypeArguments[i] }
        }
        val supertypes = raw.genericInterfaces.toMutableList()
        raw.genericSuperclass?.let { supertypes.add(it) }
        // Interfaces are tried before the superclass, and only the first supertype that leads to
        // toResolve is followed.
        for (supertype in supertypes) {
            if (!toResolve.isAssignableFrom(getRawType(supertype))) continue
            return findSupertype(substitute(supertype, bindings), toResolve)
        }
        return null
    }

    /**
     * Only a bare type variable or the arguments of a parameterized type are replaced; wildcards
     * and generic arrays pass through unchanged.
     */
    private fun substitute(type: Type, bindings: Map<TypeVariable<*>, Type>): Type = when (type) {
        is TypeVariable<*> -> bindings[type] ?: type
        is ParameterizedType -> ParameterizedTypeImpl(
            type.ownerType, type.rawType, type.actualTypeArguments.map { substitute(it, bindings) }.toTypedArray()
        )
        else -> type
    }

    private class ParameterizedTypeImpl(
        private val owner: Type?,
        private val raw: Type,
        private val arguments: Array<Type>
    ) : ParameterizedType {
        /**
         * Returns a copy, so callers cannot change the stored arguments.
         */
        override fun getActualTypeArguments(): Array<Type> = arguments.clone()
        override fun getRawType(): Type = raw
        override fun getOwnerType(): Type? = owner

        /**
         * Compares with any ParameterizedType, including the JDK's own, by raw type, owner and
         * arguments.
         */
        override fun equals(other: Any?): Boolean = other is ParameterizedType &&
                raw == other.rawType && owner == other.ownerType && arguments.contentEquals(other.actualTypeArguments)

        override fun hashCode(): Int = arguments.contentHashCode() xor raw.hashCode() xor (owner?.hashCode() ?: 0)

        override fun toString(): String =
            (raw as Class<*>).name + arguments.joinToString(", ", "<", ">") { it.typeName }
    }
}
