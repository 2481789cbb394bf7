/*
 * Acts as a callable reference bound to an Either instance: invoking it forwards the argument to
 * that receiver's right, while the overrides supply the name, JVM signature and owning class that
 * Kotlin reflection reads.
 */
package tv.athena.util

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Function reference to [Either.right].
 */
internal class EitherRightReference(owner: Either<*, *>) : (Any?) -> Either.Right<Any?>, FunctionReference(1, owner) {
    override fun invoke(p1: Any?): Either.Right<Any?> {
        return (receiver as Either<*, *>).right(p1)
    }

    override fun getSignature(): String {
        return "right(Ljava/lang/Object;)Ltv/athena/util/Either\$Right;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Either::class.java)
    }

    override fun getName(): String {
        return "right"
    }
}
