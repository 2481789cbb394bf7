/*
 * Holds a fixed low of 0 and mutable mid and high values, starting at 1 and 2.
 */
package app.config

object RangeConfig {
    val low = 0

    var mid = 1

    var high = 2
}
