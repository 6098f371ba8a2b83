/*
 * Holds one value, made by the initializer on the first get or stored earlier by set, and shares
 * it across threads behind a lock.
 */
package ly.img.android.pesdk.utils

/** A value computed on first [get], unless [set] gave one before. */
class LazyValue<T>(private val initializer: () -> T) {
    private val lock = Any()
    @Volatile
    var isInitialized = false
        private set
    private var value: T? = null

    fun get(): T {
        if (!isInitialized) {
            synchronized(lock) {
                if (!isInitialized) {
                    value = initializer()
                    // Written after value, so a thread that sees the volatile flag true without
                    // taking the lock also sees the value.
                    isInitialized = true
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    fun set(value: T) {
        synchronized(lock) {
            this.value = value
            isInitialized = true
        }
    }
}

object LazyValueFactory {
    @JvmStatic
    fun <T> create(initializer: () -> T): LazyValue<T> = LazyValue(initializer)
}
