package tv.athena.util

import android.annotation.SuppressLint
import android.content.Context

/**
 * [RuntimeInfo] keeps track of base Android context, debuggable flag and logging strategy flag.
 */
@SuppressLint("StaticFieldLeak")
object RuntimeInfo {

    @JvmField
    var packageName: String = ""

    @JvmField
    var processName: String? =""

    @JvmField
    var loggable: Boolean = true

    @JvmField
    var debuggable: Boolean = false


    /**
     * setAppContext must be called before appContext is read, or this lateinit throws.
     */
    lateinit var sAppContext: Context

    @JvmStatic
    val appContext: Context
        get() = sAppContext

    /**
     * True in the app's main process, whose name is the package name.
     */
    val isMainProcess: Boolean
        get() = processName == packageName

    /**
     * Each setter returns this so configuration calls can be chained.
     */
    fun setAppContext(context: Context): RuntimeInfo {
        sAppContext = context
        return this
    }

    fun setDebuggable(debuggable: Boolean): RuntimeInfo {
        this.debuggable = debuggable
        return this
    }

    fun setLoggable(loggable: Boolean): RuntimeInfo {
        this.loggable = loggable
        return this
    }

    fun setPackageName(packageName: String): RuntimeInfo {
        this.packageName = packageName
        return this
    }

    fun setProcessName(processName: String): RuntimeInfo {
        this.processName = processName
        return this
    }

}
