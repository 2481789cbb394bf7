package tv.athena.util

/**
 * No-op callback of `TimeUtils.convertTimeToLong`.
 */
internal object ConvertTimeToLongAction : () -> Unit {
    /**
     * Invoking this has no effect and returns immediately.
     */
    override fun invoke() {

    }
}
