package com.ai.fly.utils

import android.content.res.Resources
import java.util.Locale

object LocaleHelper {

    /** The locale the app's texts are shown in (the first of the configuration's locale list). */
    fun currentLocale(): Locale = Resources.getSystem().configuration.locales[0] ?: Locale.getDefault()

    fun isNotChineseLocale(): Boolean = Locale.CHINESE.language != currentLocale().language
}
