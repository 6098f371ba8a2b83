/*
 * Adds suppressed exceptions through a Throwable.addSuppressed method found by reflection, and
 * supplies the default Random; both methods are open for subclasses to replace.
 */
package throwables

import java.lang.reflect.Method

open class SuppressedExceptionHelper {

  open fun addSuppressed(cause: Throwable, exception: Throwable) {
    try {
      // When no single-Throwable addSuppressed exists, the lookup is null and nothing happens.
      SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    } catch (e: Throwable) {
      throw e
    }
  }

  open fun getRandom(): kotlin.random.Random = kotlin.random.Random.Default

  private object SuppressedMethods {
    val addSuppressedMethod: Method?
    val getSuppressedMethod: Method?

    init { //static initializer
      val throwableMethods = Throwable::class.java.methods
      addSuppressedMethod = throwableMethods.firstOrNull {
        it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
      }

      getSuppressedMethod = throwableMethods.firstOrNull {
        it.name == "getSuppressed"
      }
    }
  }
}
