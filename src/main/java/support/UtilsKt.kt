@file:JvmName("UtilsKt")

package support

import java.lang.ref.WeakReference
import java.util.TreeMap
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty0

/**
 * Get the value associated with a key, or the next lower mapping.
 * If there is no lower mapping, null is returned.
 *
 * @param key The key to find a value for
 * @return The value associated with the next lower mapping
 */
fun <K, V> TreeMap<K, V>.floorValue(key: K): V? {
  return floorEntry(key)?.value
}

/**
 * Assigns the value to the given property and returns the value.
 */
inline fun <T> setFieldValue(value: T, field: KMutableProperty0<T>): T {
  field.set(value)

  return value
}

/**
 * Runs the block and returns null if the block throws a [NoClassDefFoundError].
 */
inline fun <T : Any?> runOrNull(block: () -> T): T? = try {
  block.invoke()
} catch (ignore: NoClassDefFoundError) {
  null
}

/**
 * Checks if the class is available, if not then a NoClassDefFoundError is thrown
 */
inline fun checkClassAvailable(classReference: KClass<*>) {
  if (classReference::class.toString().isEmpty()) throw java.lang.NoClassDefFoundError()
}

inline fun toWeakHolder(value: Any? = null): WeakHolder = WeakHolder(WeakReference(value))
