package support

import java.lang.ref.WeakReference

/** Holds a value without keeping it from being collected. */
class WeakHolder(private val reference: WeakReference<Any?>) {
    val value: Any?
        get() = reference.get()
}
