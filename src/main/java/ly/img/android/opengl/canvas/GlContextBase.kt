package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.opengl.egl.GlThread
import java.util.WeakHashMap
import kotlin.reflect.KProperty

/**
 * Base of every object that owns GL resources. Each instance is registered with the [GlThread]
 * it was created on (or with no thread, when created elsewhere), so that a new GL context calls
 * [onRebound] and a lost or finished one calls [onRelease].
 */
abstract class GlContextBase {

  /** The GL thread whose context this object belongs to, null when created off a GL thread. */
  private val glThread: GlThread? = Thread.currentThread() as? GlThread

  init {
    synchronized(objects) { objects[this] = glThread }
  }

  /** Called when the GL context of this object was created again; GL names from before are gone. */
  open fun onRebound() {}

  /** Frees the GL resources of this object; called on the GL thread. */
  open fun onRelease() {}

  /** Frees the GL resources now; must run on the GL thread. */
  fun releaseGlContext() {
    onRelease()
  }

  /** Frees the GL resources on the GL thread of this object, waiting for it when [wait] is true. */
  fun freeUp(wait: Boolean) {
    val thread = glThread
    when {
      thread == null || thread === Thread.currentThread() || !thread.isAlive -> releaseGlContext()
      wait -> thread.runSynchronously { releaseGlContext() }
      else -> thread.post(Runnable { releaseGlContext() })
    }
  }

  /**
   * A value that lives as long as one GL context: it is made again by [initializer] whenever it is
   * read in another context than the one it was made in.
   */
  class PropertyDelegate<T>(private val initializer: () -> T) {
    private var value: T? = null
    private var context: Any? = null

    @Synchronized
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
      val current = GlThread.currentContextKey()
      if (context !== current) {
        context = current
        value = initializer()
      }
      @Suppress("UNCHECKED_CAST")
      return value as T
    }

    @Synchronized
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
      context = GlThread.currentContextKey()
      this.value = value
    }
  }

  companion object {
    private val objects = WeakHashMap<GlContextBase, GlThread?>()

    private fun objectsOf(thread: GlThread): List<GlContextBase> = synchronized(objects) {
      objects.entries.filter { it.value === thread }.map { it.key }
    }

    /** Tells every object of [thread] that its context was created again. */
    @JvmStatic
    fun notifyRebound(thread: GlThread) = objectsOf(thread).forEach { it.onRebound() }

    /** Lets every object of [thread] free its resources before the context goes away. */
    @JvmStatic
    fun notifyRelease(thread: GlThread) = objectsOf(thread).forEach { it.onRelease() }

    /** Reads and clears the GL error flags; true if any was set. */
    @JvmStatic
    fun hasGlError(): Boolean {
      var error = false
      // GL keeps one flag per error kind, a few reads clear them all.
      for (i in 0 until 8) {
        if (GLES20.glGetError() == GLES20.GL_NO_ERROR) break
        error = true
      }
      return error
    }
  }
}
