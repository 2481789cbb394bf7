/*
 * Two-argument fun interface: lambdas convert to it, and instances are called directly.
 */
package functional

fun interface Function2<P1, P2, R> : Function<R> {
    operator fun invoke(arg1: P1, arg2: P2): R
}
