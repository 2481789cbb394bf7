package com.ai.fly.utils

import android.content.Context
import android.os.Build
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.log.Logger
import java.io.File
import java.util.zip.ZipFile

/**
 * Install-integrity check: every native library the installed APK ships (its lib/<abi>/lib*.so
 * entries for the ABI the device runs) must load. A sideloaded or partly copied install fails here.
 */
object NativeLibraryLoader {
    private const val TAG = "NativeLibraryLoader"

    fun isNativeLibraryAvailable(): Boolean = isNativeLibraryAvailable(RuntimeContext.getApplicationContext())

    fun isNativeLibraryAvailable(context: Context): Boolean {
        for (name in shippedLibraries(context)) {
            try {
                System.loadLibrary(name)
            } catch (e: Throwable) {
                Logger.error(TAG, "cannot load $name", e)
                return false
            }
        }
        return true
    }

    /** Names (without "lib" and ".so") of the libraries of the first supported ABI the APKs ship. */
    fun shippedLibraries(context: Context): List<String> {
        val info = context.applicationInfo
        val apks = listOfNotNull(info.sourceDir) + (info.splitSourceDirs?.toList() ?: emptyList())
        val byAbi = HashMap<String, MutableList<String>>()
        for (apk in apks) {
            if (!File(apk).isFile) continue
            ZipFile(apk).use { zip ->
                for (entry in zip.entries()) {
                    val parts = entry.name.split('/')
                    if (parts.size == 3 && parts[0] == "lib" && parts[2].startsWith("lib") && parts[2].endsWith(".so")) {
                        byAbi.getOrPut(parts[1]) { ArrayList() }.add(parts[2].removePrefix("lib").removeSuffix(".so"))
                    }
                }
            }
        }
        val abi = Build.SUPPORTED_ABIS.firstOrNull { byAbi.containsKey(it) } ?: return emptyList()
        return byAbi[abi] ?: emptyList()
    }
}
