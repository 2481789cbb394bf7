package tv.athena.util

/**
 * No-op callback of `PermissionUtils.checkAudioAuth`.
 */
internal object CheckAudioAuthAction : () -> Unit {
    /**
     * Invoking this has no effect and returns immediately.
     */
    override fun invoke() {

    }
}
