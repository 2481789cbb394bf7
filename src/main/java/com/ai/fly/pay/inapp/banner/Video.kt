package com.ai.fly.pay.inapp.banner

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

/** A video of the pay screen's banner: what plays ([url]) and the image shown until it does ([cover]). */
@Keep
@Parcelize
class Video(var url: String? = null, var cover: String? = null) : Parcelable
