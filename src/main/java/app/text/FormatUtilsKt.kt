package app.text

/**
 * Formats this string with [args]; returns it unchanged when there are no args or formatting fails.
 */
fun String.formatCompat(vararg args: Any?): String {
    var result = this
    try {
        if (args.isNotEmpty()) {
            // Any exception from String.format, such as a bad specifier or mismatched argument, is
            // swallowed and the unformatted string is returned.
            result = String.format(result, *args)
        }
    } catch (e : Exception) {
    }
    return result
}
