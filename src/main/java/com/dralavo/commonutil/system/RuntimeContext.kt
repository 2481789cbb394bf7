package com.dralavo.commonutil.system

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

/**
 * Holds the app's Context for code that has none at hand. [init] is called from
 * Application.attachBaseContext.
 */
@SuppressLint("StaticFieldLeak")
object RuntimeContext {

    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context?) {
        this.context = context
    }

    @JvmStatic
    fun getContext(): Context = checkNotNull(context) { "RuntimeContext.init has not been called" }

    @JvmStatic
    fun getApplicationContext(): Context = getContext().applicationContext

    @JvmStatic
    fun getApplication(): Application = getApplicationContext() as Application

    @JvmStatic
    fun getPackageName(): String = getContext().packageName
}
