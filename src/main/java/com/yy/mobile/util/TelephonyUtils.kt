package com.yy.mobile.util

import android.content.Context
import android.telephony.TelephonyManager

object TelephonyUtils {

    private fun manager(context: Context): TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    /** ISO country code of the SIM provider, e.g. "us"; empty without a SIM. */
    @JvmStatic
    fun getSimCountry(context: Context): String = manager(context)?.simCountryIso ?: ""

    /** MCC+MNC of the SIM provider; empty without a SIM. */
    @JvmStatic
    fun getSimOperator(context: Context): String = manager(context)?.simOperator ?: ""
}
