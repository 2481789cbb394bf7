package storage

import tv.athena.util.RuntimeInfo

/** The app's own folder on shared storage (its external files folder, or its files folder without one). */
object AppDirProvider {

    @JvmStatic
    fun getAppDir(): String {
        val context = RuntimeInfo.appContext
        return (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath
    }
}
