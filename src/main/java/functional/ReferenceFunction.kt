package functional

import kotlin.jvm.internal.FunctionBase
import kotlin.w0_2

/**
 * Adding FunctionBase means every implementer must also supply an arity.
 */
@w0_2
interface ReferenceFunction<R> : Function<R>, FunctionBase<R>
