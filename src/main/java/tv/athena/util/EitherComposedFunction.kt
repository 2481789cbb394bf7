/*
 * Wraps two functions so invoking it applies source, then transform, to the argument.
 */
package tv.athena.util

/**
 * Composed function of two functions.
 */
internal class EitherComposedFunction(private val source: (Any?) -> Any?, private val transform: (Any?) -> Any?) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return transform(source(p1))
    }
}
