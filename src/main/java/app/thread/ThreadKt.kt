/*
 * Builds a thread that runs block, applying only the options given, and starts it unless start is
 * false.
 */
package app.thread

fun createThread(
    start: Boolean = true,
    daemon: Boolean = false,
    classLoader: ClassLoader? = null,
    name: String? = null,
    priority: Int = -1,
    block: () -> Unit
): Thread {
    val thread = object : Thread() {
        public override fun run() {
            block()
        }
    }
    if (daemon) {
        thread.setDaemon(true)
    }
    // The default of -1 leaves the priority the thread inherited.
    if (priority > 0) {
        thread.setPriority(priority)
    }
    if (name != null) {
        thread.setName(name)
    }
    if (classLoader != null) {
        thread.setContextClassLoader(classLoader)
    }
    // Setup comes first, because setDaemon throws once the thread is alive.
    if (start) {
        thread.start()
    }
    return thread
}
