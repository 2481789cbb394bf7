/*
 * Each logging method maps to a level from 1 to 5 and calls the synchronized write, which filters,
 * echoes to logcat and appends one line to the current file. The file opens lazily on the first
 * line after construction, a roll or close. So file and writer are the shared state, and they are
 * changed only under the object's lock.
 */
package tv.athena.klog.hide

import android.util.Log
import tv.athena.klog.api.ILog
import tv.athena.klog.hide.util.LogCompressor
import tv.athena.klog.hide.util.LogFileComparator
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes each line at or above [level] (1 verbose .. 5 error) to logcat and to `<tag>_yyyy_MM_dd_HH_mm.txt`
 * in [dir]. A file that reaches [fileMaxSize] is zipped and a new one started; the oldest files go when
 * the folder passes [dirMaxSize].
 */
class FileLog(
    private val dir: File,
    private val tag: String,
    private val level: Int,
    private val fileMaxSize: Long,
    private val dirMaxSize: Long
) : ILog {
    /**
     * SimpleDateFormat is not thread-safe, so both formats are used only inside write and open,
     * under the lock.
     */
    private val lineTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    private val nameTime = SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US)
    private var file: File? = null
    private var writer: FileWriter? = null
    private var logcat = true

    override fun info(tag: String, message: String) = write(3, tag, message, null)

    override fun error(tag: String, format: String, throwable: Throwable?, vararg args: Any?) = write(5, tag, format(format, args), throwable)

    /**
     * The level check runs before the lambda, so a filtered line never builds its message.
     */
    override fun traceLazy(tag: String, message: () -> Any, throwable: Throwable?) {
        if (2 >= level) write(2, tag, message().toString(), throwable)
    }

    override fun d(tag: String, message: String) = write(2, tag, message, null)

    override fun d(tag: String, format: String, vararg args: Any?) = write(2, tag, format(format, args), null)

    override fun e(tag: String, message: String) = write(5, tag, message, null)

    override fun warn(tag: String, message: String) = write(4, tag, message, null)

    override fun verboseLazy(tag: String, message: () -> Any) {
        if (1 >= level) write(1, tag, message().toString(), null)
    }

    /** Whether lines also go to logcat. */
    override fun setLogcat(value: Boolean) {
        logcat = value
    }

    override fun i(tag: String, message: String, throwable: Throwable?) = write(3, tag, message, throwable)

    override fun i(tag: String, format: String, vararg args: Any?) = write(3, tag, format(format, args), null)

    override fun v(tag: String, format: String, vararg args: Any?) = write(1, tag, format(format, args), null)

    override fun w(tag: String, format: String, vararg args: Any?) = write(4, tag, format(format, args), null)

    /**
     * With no args the text is kept as is, so a lone % does no harm. A bad pattern falls back to
     * the pattern plus the args, e.g. ("%d", "x") gives "%d [x]".
     */
    private fun format(format: String, args: Array<out Any?>) =
        if (args.isEmpty()) format else try { String.format(format, *args) } catch (e: Exception) { "$format ${args.toList()}" }

    @Synchronized
    private fun write(lineLevel: Int, lineTag: String, message: String, throwable: Throwable?) {
        if (lineLevel < level) return
        val text = if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable)
        // Log priorities run from 2 VERBOSE to 6 ERROR, so level 4 (warn) becomes 5, Log.WARN.
        if (logcat) Log.println(lineLevel + 1, lineTag, text)
        try {
            val out = writer ?: open()
            // The letter comes from the level, e.g. level 3 writes "<time> I/<tag>: text".
            out.write("${lineTime.format(Date())} ${"VDIWE"[lineLevel - 1]}/$lineTag: $text\n")
            // length() counts only bytes the FileWriter has flushed, so a file can grow past
            // fileMaxSize by up to the buffer before it rolls.
            if (file!!.length() >= fileMaxSize) roll()
        } catch (e: Exception) {
            Log.w("FileLog", "log file write failed", e)
        }
    }

    private fun open(): FileWriter {
        dir.mkdirs()
        val f = File(dir, "${tag}_${nameTime.format(Date())}.txt")
        file = f
        return FileWriter(f, true).also { writer = it }
    }

    private fun roll() {
        // Closing first puts the buffered lines in the file before it is zipped.
        close()
        file?.let { LogCompressor.zipLogFile(it); it.delete() }
        file = null
        // Files are summed in LogFileComparator order, and each one from the file that pushes the
        // total past dirMaxSize onward is deleted. E.g. 4, 4 and 4 MB with a 10 MB limit lose the
        // third.
        val files = dir.listFiles()?.sortedWith(LogFileComparator()) ?: return
        var total = 0L
        for (f in files) {
            total += f.length()
            if (total > dirMaxSize) f.delete()
        }
    }

    @Synchronized
    fun flush() {
        writer?.flush()
    }

    @Synchronized
    fun close() {
        writer?.close()
        writer = null
    }
}
