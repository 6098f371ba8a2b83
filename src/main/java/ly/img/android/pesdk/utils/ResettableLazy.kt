package ly.img.android.pesdk.utils

import kotlin.reflect.KProperty

/**
 * A lazily created value that can be dropped and created again. The callers name the creating
 * function `initializer`, `init` or `factory` and the releasing one `release`, `destroy` or
 * `onRelease`; `onSet` runs on each newly created value, and a `resetCondition` that is true for
 * the held value makes the next read create a new one. [acquire] and [release] count users: the
 * value is destroyed when the last user releases it.
 */
class ResettableLazy<T>(
    release: ((T) -> Unit)? = null,
    destroy: ((T) -> Unit)? = null,
    onRelease: ((T) -> Unit)? = null,
    private val onSet: ((T) -> Unit)? = null,
    private val resetCondition: ((T) -> Boolean)? = null,
    init: (() -> T)? = null,
    factory: (() -> T)? = null,
    initializer: (() -> T)? = null
) {
    private val creator: () -> T = initializer ?: init ?: factory
        ?: throw IllegalArgumentException("ResettableLazy needs an initializer")
    private val releaseValue: ((T) -> Unit)? = release ?: destroy ?: onRelease

    private val lock = Any()
    private var isSet = false
    private var current: T? = null
    private var users = 0

    @Suppress("UNCHECKED_CAST")
    val value: T
        get() = synchronized(lock) {
            if (isSet && resetCondition?.invoke(current as T) == true) {
                drop(releaseValue)
            }
            if (!isSet) {
                val created = creator()
                current = created
                isSet = true
                onSet?.invoke(created)
            }
            current as T
        }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    fun valueOrNull(): T? = synchronized(lock) { if (isSet) current else null }

    fun create(): T = value

    /** Releases the held value, if any; the next read creates a new one. */
    fun destroy() = synchronized(lock) { drop(releaseValue) }

    fun reset() = destroy()

    /** Drops the held value after handing it to [action] instead of the release function. */
    fun reset(action: (T) -> Unit) = synchronized(lock) { drop(action) }

    /** Runs [block] with the held value, or null, without creating one. */
    fun <R> use(block: (T?) -> R): R = block(valueOrNull())

    fun acquire(): T = synchronized(lock) {
        users++
        value
    }

    fun release() = synchronized(lock) {
        if (users > 0) {
            users--
            if (users == 0) {
                drop(releaseValue)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun drop(action: ((T) -> Unit)?) {
        if (isSet) {
            val old = current as T
            isSet = false
            current = null
            action?.invoke(old)
        }
    }
}
