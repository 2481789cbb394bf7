package com.bi.basesdk.image

/**
 * Settings of the Glide image service.
 */
object GlideConfiguration {

    object DebugSettings {
        /** While on, view loads skip the disk cache and preloads are not made, to check loading from scratch. */
        @Volatile
        @JvmStatic
        var enabled = false
    }
}
