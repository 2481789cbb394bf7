package tv.athena.util

import android.app.ActivityManager
import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

/**
 * Obtain the process name of current application
 */
object ProcessorUtils {
    fun getProcessName(): String? {
        // Uses the name set on RuntimeInfo and reads it from the system only when isNullOrNullStr
        // is true.
        return if (RuntimeInfo.processName.isNullOrNullStr().not()) {
            RuntimeInfo.processName
        } else {
            readProcessName()
        }
    }

    /**
     * Method to obtain the name of the current process
     *
     * return the process name of current application, or return null if No process name is found
     */
    fun readProcessName(): String? {
        return try {
            val file = File("/proc/" + android.os.Process.myPid() + "/" + "cmdline")
            val mBufferedReader = BufferedReader(FileReader(file))
            // cmdline pads the name with NUL characters. Trimming every char <= ' ' removes them
            // along with whitespace.
            val processName = mBufferedReader.readLine().trim { it <= ' ' }
            mBufferedReader.close()
            processName
        } catch (e: Exception) {
            val systemService = RuntimeInfo.appContext.getSystemService(Context.ACTIVITY_SERVICE)
            val mActivityService = systemService as? ActivityManager
            mActivityService?.runningAppProcesses?.find { it.pid == android.os.Process.myPid() }?.processName
        }
    }


}
