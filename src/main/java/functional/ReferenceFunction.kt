/*
 * Joins Function with Kotlin's FunctionBase, so implementers must supply arity; it adds nothing
 * else.
 */
package functional

import kotlin.jvm.internal.FunctionBase

@SinceKotlin("1.3")
interface ReferenceFunction<R> : Function<R>, FunctionBase<R>
