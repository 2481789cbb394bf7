package tv.athena.util

/**
 * No-op callback of `NetworkUtils.isNetworkStrictlyAvailable`.
 */
internal object NetworkStrictlyAvailableAction : () -> Unit {
    /**
     * Invoking this has no effect and returns immediately.
     */
    override fun invoke() {

    }
}
