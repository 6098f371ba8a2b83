package ly.img.android.pesdk.utils

/**
 * Keeps one reusable buffer (or other resource) and releases the old one with [onRelease] when a
 * new one replaces it. The holder's [Holder.isValid] flag tells whether the kept buffer may be
 * handed out again.
 */
class MixBufferCache<T>(onRelease: (T) -> Unit = {}) {

    class Cache<T>(private val releaseFunction: (T) -> Unit) {
        @Volatile
        var value: T? = null

        fun onRelease(value: T) = releaseFunction(value)
    }

    class Holder<T>(val cache: Cache<T>) {
        @Volatile
        var isValid = false

        @Volatile
        var inUse = false

        /** The kept buffer while it is valid, else a new one from [create] (the old is released). */
        @Synchronized
        fun getBuffer(create: () -> T): T {
            val kept = cache.value
            if (isValid && kept != null) {
                return kept
            }
            kept?.let { cache.onRelease(it) }
            return create().also {
                cache.value = it
                isValid = true
            }
        }

        @Synchronized
        fun release() {
            cache.value?.let { cache.onRelease(it) }
            cache.value = null
            isValid = false
            inUse = false
        }
    }

    val holder = Holder(Cache(onRelease))

    val buffer: T?
        get() = holder.cache.value

    /** The kept value while it is valid, or a new one from [create] otherwise. */
    fun getOrCreate(create: () -> T): T = synchronized(holder) {
        holder.getBuffer(create)
    }

    fun release() = holder.release()

    fun clear() = holder.release()
}
