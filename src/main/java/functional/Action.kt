/*
 * Zero-argument fun interface: a lambda converts to it, and instances are called through invoke.
 */
package functional

fun interface Action<R> : Function<R> {
    operator fun invoke(): R
}
