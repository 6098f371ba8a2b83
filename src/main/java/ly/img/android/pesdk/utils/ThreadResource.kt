package ly.img.android.pesdk.utils

/**
 * One value per thread, created by [create] on first use in that thread and created again when
 * [isInvalid] says the held one no longer fits. [release] frees the values of all threads.
 */
class ThreadResource<T>(
    private val isInvalid: (T) -> Boolean,
    private val releaseFunction: (T) -> Unit,
    private val create: () -> T
) {
    private val values = HashMap<Thread, T>()

    val value: T
        get() = synchronized(values) {
            val thread = Thread.currentThread()
            if (values.containsKey(thread)) {
                @Suppress("UNCHECKED_CAST")
                val held = values[thread] as T
                if (!isInvalid(held)) {
                    return held
                }
                releaseFunction(held)
            }
            create().also { values[thread] = it }
        }

    fun release() = synchronized(values) {
        values.values.forEach(releaseFunction)
        values.clear()
    }
}
