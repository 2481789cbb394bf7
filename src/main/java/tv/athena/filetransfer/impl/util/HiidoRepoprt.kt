/*
 * Singleton that sends file-transfer report events through a ReportImpl chosen once in init.
 * Setting the system property filetransfer.hiido.disabled to true selects DisabledReporter, and
 * anything else selects EnabledReporter. Each report method chooses a download or upload content
 * string and sends it under the category "FileTransfer" with time 0. init must run before any
 * report method.
 */
package tv.athena.filetransfer.impl.util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.log2.LogFacade
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.util.RuntimeInfo

/**
 * 文件传输数据上报。
 */
internal object HiidoRepoprt {
    /**
     * Makes init run once per process, even when several service instances call it.
     */
    private val initialized = AtomicBoolean(false)

    private var tag = "HiidoReport"

    /**
     * Any report call before init throws, because impl is not yet set.
     */
    private lateinit var impl: ReportImpl

    /**
     * 获取当前的软件版本号
     */
    private fun getVersionName(): String {
        // Any failure, including a missing app context or package, is logged and the method
        // returns "unknown".
        return try {
            val packManager: PackageManager = RuntimeInfo.sAppContext.packageManager
            val packInfo: PackageInfo = packManager.getPackageInfo(RuntimeInfo.sAppContext.packageName, 0)
            packInfo.versionName
        } catch (e: Throwable) {
            LogFacade.info(tag, e.toString())
            "unknown"
        }
    }

    fun init() {
        // getAndSet returns the old value. The first caller sees false and carries on, and every
        // later caller logs and returns.
        if (initialized.getAndSet(true)) {
            LogFacade.info(tag, "HiidoReport has init, please check!")
            return
        }
        // toBoolean gives true only for "true" in any letter case. A missing property gives false.
        val disabled = System.getProperty("filetransfer.hiido.disabled")?.toBoolean() ?: false
        val reporter = if (disabled) DisabledReporter() else EnabledReporter()
        reporter.init()
        // impl is assigned only after reporter.init returns. A second caller that returned early
        // at the flag can still run before this line.
        impl = reporter
    }


    fun reportStartTask(isDownload: Boolean) {
        // With by lazy, the string is built when reportCustomContent reads it on the next line.
        val content by lazy {
            if (isDownload) {
                "{FileTransfer:initTaskDownload}"
            } else {
                "{FileTransfer:initTaskUpload}"
            }
        }
        impl.reportCustomContent(0, "FileTransfer", content)
    }

    fun reportTaskSuc(isDownload: Boolean) {
        val content by lazy {
            if (isDownload) {
                "{FileTransfer:taskSucDownload}"
            } else {
                "{FileTransfer:taskSucUpload}"
            }
        }
        impl.reportCustomContent(0, "FileTransfer", content)
    }


    fun reportTaskFai(isDownload: Boolean) {
        val content by lazy {
            if (isDownload) {
                "{FileTransfer:taskFaiDownload}"
            } else {
                "{FileTransfer:taskFaiUpload}"
            }
        }
        impl.reportCustomContent(0, "FileTransfer", content)
    }

    /**
     * Both members default to doing nothing, so an implementation overrides only the calls it
     * needs.
     */
    interface ReportImpl {
        fun init() {}
        fun reportCustomContent(time: Long, category: String?, content: String?) {}
    }
}
