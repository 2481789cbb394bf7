package concurrency

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

object ThreadFactoryUtil {

    /** Threads named "[name] #n", daemon or not as asked. */
    @JvmStatic
    fun createThreadFactory(name: String, daemon: Boolean): ThreadFactory {
        val count = AtomicInteger()
        return ThreadFactory { runnable ->
            Thread(runnable, "$name #${count.incrementAndGet()}").apply { isDaemon = daemon }
        }
    }
}
