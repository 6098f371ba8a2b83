package ly.img.android.opengl.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.util.Log
import ly.img.android.opengl.canvas.GlContextBase
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicReference

/**
 * A thread that owns one EGL context (GLES 2, made current on a 1x1 pbuffer) and runs the posted
 * GL work in order. Views draw through a [GlRenderer] that makes their window surface current.
 * The contexts of all GL threads share their objects with the first live one, so a texture made on
 * one thread (e.g. the editor's preview) can be drawn on another (e.g. a texture view's).
 */
open class GlThread @JvmOverloads constructor(
  name: String = "GlThread",
  /** Set for threads that do background work (e.g. export), which then hands back the CPU more often. */
  @Volatile var isLowPriority: Boolean = false
) : Thread(name) {

  private val queue = LinkedBlockingQueue<Runnable>()

  @Volatile
  private var running = true

  // The EGL_NO_* constants are null where EGL has no native part (Robolectric), so these are nullable.
  var eglDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    private set
  var eglConfig: EGLConfig? = null
    private set
  var eglContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    private set
  private var pbufferSurface: EGLSurface? = EGL14.EGL_NO_SURFACE

  /** Changes with every context this thread creates; [GlContextBase.PropertyDelegate] keys on it. */
  @Volatile
  var contextKey: Any = Any()
    private set

  init {
    isDaemon = true
  }

  @Synchronized
  override fun start() {
    if (state == State.NEW) super.start()
  }

  /** Queues [runnable] to run on this thread (starting it if needed). */
  fun post(runnable: Runnable) {
    queue.add(runnable)
    start()
  }

  /** Runs [block] on this thread and returns its result; runs it at once when called on this thread. */
  fun <T> runSynchronously(block: () -> T): T {
    if (currentThread() === this) return block()
    val result = AtomicReference<Any?>()
    val error = AtomicReference<Throwable?>()
    val lock = Object()
    var done = false
    post(Runnable {
      try {
        result.set(block())
      } catch (e: Throwable) {
        error.set(e)
      } finally {
        synchronized(lock) {
          done = true
          lock.notifyAll()
        }
      }
    })
    synchronized(lock) {
      while (!done) {
        lock.wait(50)
        // Work posted after the thread ended never runs.
        if (!done && state == State.TERMINATED) throw IllegalStateException("$name has ended")
      }
    }
    error.get()?.let { throw it }
    @Suppress("UNCHECKED_CAST")
    return result.get() as T
  }

  /** Ends the thread after the work queued so far; its objects release their resources. */
  fun terminate() {
    post(Runnable { running = false })
  }

  /** Drops the current context and creates a new one; the objects of this thread are rebound. */
  fun recover() {
    releaseEgl()
    setupEgl()
    GlContextBase.notifyRebound(this)
  }

  /** Makes the pbuffer of this thread current again (after a view surface was drawn). */
  fun makeDefaultCurrent() {
    EGL14.eglMakeCurrent(eglDisplay, pbufferSurface, pbufferSurface, eglContext)
  }

  override fun run() {
    setupEgl()
    while (running) {
      try {
        queue.take().run()
      } catch (e: InterruptedException) {
        running = false
      } catch (e: Exception) {
        Log.e(TAG, "GL task failed", e)
      }
      if (isLowPriority) yield()
    }
    GlContextBase.notifyRelease(this)
    releaseEgl()
  }

  private fun setupEgl() {
    val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    val version = IntArray(2)
    EGL14.eglInitialize(display, version, 0, version, 1)
    val attributes = intArrayOf(
      EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
      EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
      EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT or EGL14.EGL_WINDOW_BIT,
      EGL14.EGL_NONE
    )
    val configs = arrayOfNulls<EGLConfig>(1)
    val count = IntArray(1)
    EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0)
    val config = configs[0]
    eglDisplay = display
    eglConfig = config
    val root = synchronized(GlThread::class.java) {
      shareRoot?.takeIf { it !== this && it.isAlive && it.eglContext != EGL14.EGL_NO_CONTEXT }
        .also { if (it == null) shareRoot = this }
    }
    eglContext = EGL14.eglCreateContext(
      display, config, root?.eglContext ?: EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
    )
    pbufferSurface = EGL14.eglCreatePbufferSurface(
      display, config, intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0
    )
    makeDefaultCurrent()
    contextKey = root?.contextKey ?: Any()
  }

  private fun releaseEgl() {
    if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY) return
    EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
    EGL14.eglDestroySurface(eglDisplay, pbufferSurface)
    EGL14.eglDestroyContext(eglDisplay, eglContext)
    pbufferSurface = EGL14.EGL_NO_SURFACE
    eglContext = EGL14.EGL_NO_CONTEXT
  }

  companion object {
    private const val TAG = "GlThread"

    /** The thread whose context the others share objects with. */
    private var shareRoot: GlThread? = null

    /** The GL thread that runs the caller, or null. */
    @JvmStatic
    fun current(): GlThread? = currentThread() as? GlThread

    /** A key for the GL context of the calling thread (the thread itself when it has none). */
    @JvmStatic
    fun currentContextKey(): Any = current()?.contextKey ?: currentThread()
  }
}
