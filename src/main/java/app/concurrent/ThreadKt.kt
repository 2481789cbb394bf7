/*
 * Builds a thread that runs block, applying each optional setting before an optional start.
 */
package app.concurrent

fun newThread(
    start: Boolean = true,
    daemon: Boolean = false,
    loader: ClassLoader? = null,
    name: String? = null,
    priority: Int = -1,
    block: () -> Unit
): Thread {
    val th = object : Thread() {
        override fun run() {
            block()
        }
    }

    // Daemon status must be set before start, because setting it on a started thread throws.
    if (daemon) {
        th.isDaemon = true
    }

    // Values of zero or less, including the default -1, keep the inherited priority. Above 10, the
    // setter throws IllegalArgumentException.
    if (priority > 0) {
        th.priority = priority
    }

    name?.let {
        th.name = it
    }

    loader?.let {
        th.contextClassLoader = it
    }

    // With start false, the caller gets an unstarted thread and must start it.
    if (start) {
        th.start()
    }

    return th
}
