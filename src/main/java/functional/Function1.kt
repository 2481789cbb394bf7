/*
 * One-argument fun interface: lambdas convert to it, and instances are called directly.
 */
package functional

fun interface Function1<P1, R> : Function<R> {
    operator fun invoke(arg1: P1): R
}
