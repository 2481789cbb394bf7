/*
 * Holds three mutable global integers, defaulting to 2, 4 and 3.
 */
package app.config

object PrimaryConfig {
    var first = 2
    var second = 4
    var third = 3
}
