// Stand-in for the overseas account SDK's sign-in setup (Google/Facebook sign-in is not rebuilt): the
// SDK configuration the app starts it with.
package com.dralavo.overseaaccount.config

class LoginConfig private constructor(val sdkConfig: SdkConfig?) {

    class Builder private constructor() {
        private var sdkConfig: SdkConfig? = null

        fun setSdkConfig(config: SdkConfig) = apply { sdkConfig = config }

        fun build() = LoginConfig(sdkConfig)

        companion object {
            @JvmStatic
            fun create() = Builder()
        }
    }
}

/** The app's settings of the sign-in SDKs. */
interface SdkConfig
