package com.dralavo.mediaprocessing

import com.dralavo.overseaaccount.config.SdkConfig

/** The sign-in SDK settings of the avatar screen: Facebook sign-in only (login type 5). */
class MediaLoginSdkConfig : SdkConfig
