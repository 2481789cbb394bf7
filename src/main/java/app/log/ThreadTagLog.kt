/*
 * Decorates an ILog by prefixing each tag with the calling thread and forwarding to the delegate;
 * a null delegate makes every call a no-op. setLogcat is not forwarded.
 */
package app.log

import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import tv.athena.klog.api.ILog
import tv.athena.util.RuntimeInfo

/**
 * 在日志 tag 前加上线程名
 */
class ThreadTagLog(@JvmField val delegate: ILog?) : ILog {
    /**
     * Each override formats the tag on the caller's thread before delegating, so the prefix names
     * the thread that logged, not where the delegate writes.
     */
    override fun info(tag: String, message: String) {
        delegate?.info(formatTag(tag), message)
    }

    override fun error(tag: String, format: String, throwable: Throwable?, vararg args: Any?) {
        delegate?.error(formatTag(tag), format, throwable, *args)
    }

    /**
     * The message lambda is passed on unevaluated; only the tag is rewritten.
     */
    override fun traceLazy(tag: String, message: () -> Any, throwable: Throwable?) {
        delegate?.traceLazy(formatTag(tag), message, throwable)
    }

    override fun d(tag: String, message: String) {
        delegate?.d(formatTag(tag), message)
    }

    override fun e(tag: String, message: String) {
        delegate?.e(formatTag(tag), message)
    }

    override fun warn(tag: String, message: String) {
        delegate?.warn(formatTag(tag), message)
    }

    override fun verboseLazy(tag: String, message: () -> Any) {
        delegate?.verboseLazy(formatTag(tag), message)
    }

    override fun setLogcat(value: Boolean) {
    }

    override fun i(tag: String, message: String, throwable: Throwable?) {
        delegate?.i(formatTag(tag), message, throwable)
    }

    override fun v(tag: String, format: String, vararg args: Any?) {
        delegate?.v(formatTag(tag), format, *args)
    }

    override fun w(tag: String, format: String, vararg args: Any?) {
        delegate?.w(formatTag(tag), format, *args)
    }

    override fun d(tag: String, format: String, vararg args: Any?) {
        delegate?.d(formatTag(tag), format, *args)
    }

    override fun i(tag: String, format: String, vararg args: Any?) {
        delegate?.i(formatTag(tag), format, *args)
    }

    /**
     * Accepts Any so a non-String tag becomes its class's simple name, e.g. a Foo instance gives
     * "Foo"; null becomes an empty tag.
     */
    fun formatTag(tag: Any?): String {
        val t = when (tag) {
            null -> {
                ""
            }

            is String -> {
                tag
            }

            else -> {
                tag.javaClass.simpleName
            }
        }

        // A tag already holding '[' is returned untouched, so a tag passing through twice is not
        // prefixed twice, e.g. "[MainThread]Tag" stays as is.
        if (t.contains('[')) {
            return t
        }

        // Only when RuntimeInfo.isMainProcess is set does the main thread get the short "[MainThread]" form.
        // Otherwise every thread, main included, shows name and id, e.g.
        // "[pool-2-thread-1-57]Tag".
        val prefix = if (RuntimeInfo.isMainProcess) {
            if (YYTaskExecutor.isMainThread()) {
                "[MainThread]"
            } else {
                val thread = Thread.currentThread()
                "[${thread.name}-${thread.id}]"
            }
        } else {
            val thread = Thread.currentThread()
            "[${thread.name}-${thread.id}]"
        }

        // The prefix is joined with no separator, e.g. "[MainThread]" plus "Net" gives
        // "[MainThread]Net".
        return prefix + t
    }
}
