package com.ai.fly.pay.inapp.widget

import androidx.annotation.Keep

/** A picture of the pay exit dialog's banner. */
@Keep
class Pic(var url: String? = null)
