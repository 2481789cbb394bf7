package app.log2

// Numeric log levels, from the lowest (1) to the highest (5).
object LogLevels {
    /**
     * These are vars, so callers can reassign them and the order is not enforced.
     */
    var levelOne = 1

    var levelTwo = 2

    var levelThree = 3

    var levelFour = 4

    var levelFive = 5
}
