package ly.img.android.opengl.egl

import android.content.Context
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A SurfaceView that draws with GL on the shared GL thread ([ThreadUtils.glThread]): a render
 * request posts one frame, which sets GL up once ([glSetup]), draws it ([onDrawGl]) into the
 * view's window surface and swaps. While the surface is gone nothing is drawn, unless
 * [allowBackgroundRender] (export) lets the frame go to the thread's pbuffer.
 */
abstract class GlSurfaceView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr) {

  val stateHandler: StateHandler = if (isInEditMode) StateHandler(context) else StateHandler.fromViewContext(context)

  protected var uiDensity: Float = resources.displayMetrics.density

  protected val showState: EditorShowState = stateHandler[EditorShowState::class.java]

  /** Frames per second of the shown video, if any. */
  var frameRate = 0f

  /** Whether frames are drawn; off while the editor is paused. */
  @set:JvmName("assignRenderEnabled")
  var renderEnabled = true
    set(value) {
      field = value
      if (value) triggerRender(false)
    }

  /** Lets frames be drawn without a surface (e.g. while exporting). */
  open val allowBackgroundRender: Boolean
    get() = false

  private var attached = false
  private var setupDone = false
  private val renderQueued = AtomicBoolean(false)
  private var surfaceReady = false
  private var eglSurface: EGLSurface? = EGL14.EGL_NO_SURFACE
  private val renderTask = Runnable { renderFrame() }

  init {
    holder.addCallback(object : SurfaceHolder.Callback {
      override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        triggerRender(true)
      }

      override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        triggerRender(true)
      }

      override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        // The window surface must be gone before the holder's surface is.
        ThreadUtils.glThread().runSynchronously { releaseSurface() }
      }
    })
  }

  fun setRenderEnabled(enabled: Boolean) {
    renderEnabled = enabled
  }

  fun isAttached() = attached

  /** Sets up GL (programs, operation chain); false to try again on the next frame. */
  abstract fun glSetup(): Boolean

  /** Draws one frame; GL state is current, the view port covers the view. */
  abstract fun onDrawGl()

  open fun onAttachedToUI(stateHandler: StateHandler) {}

  open fun onDetachedFromUI(stateHandler: StateHandler) {}

  /** Requests a frame; [force] requests it even when one is queued. */
  open fun triggerRender(force: Boolean) {
    if (renderQueued.compareAndSet(false, true) || force) {
      ThreadUtils.glThread().post(renderTask)
    }
  }

  /** Draws again after the surface changed. */
  fun updateGlSurface() = triggerRender(true)

  /** Makes the window surface again (e.g. after the app came back) and draws. */
  fun restoreGlSurface() {
    ThreadUtils.glThread().post(Runnable { releaseSurface() })
    triggerRender(true)
  }

  private fun renderFrame() {
    renderQueued.set(false)
    if (!renderEnabled && !allowBackgroundRender) return
    val thread = GlThread.current() ?: return
    if (!makeCurrent(thread)) return
    if (!setupDone) setupDone = glSetup()
    if (!setupDone) return
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    GLES20.glViewport(0, 0, width, height)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    onDrawGl()
    if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) EGL14.eglSwapBuffers(thread.eglDisplay, eglSurface)
    thread.makeDefaultCurrent()
    postInvalidate()
  }

  private fun makeCurrent(thread: GlThread): Boolean {
    if (surfaceReady && holder.surface?.isValid == true) {
      if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
        eglSurface = EGL14.eglCreateWindowSurface(thread.eglDisplay, thread.eglConfig, holder.surface, intArrayOf(EGL14.EGL_NONE), 0)
      }
      if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
        return EGL14.eglMakeCurrent(thread.eglDisplay, eglSurface, eglSurface, thread.eglContext)
      }
    }
    if (!allowBackgroundRender) return false
    thread.makeDefaultCurrent()
    return true
  }

  private fun releaseSurface() {
    val thread = GlThread.current() ?: return
    if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
      thread.makeDefaultCurrent()
      EGL14.eglDestroySurface(thread.eglDisplay, eglSurface)
    }
    eglSurface = EGL14.EGL_NO_SURFACE
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    attached = true
    stateHandler.attachView(this)
    onAttachedToUI(stateHandler)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    attached = false
    stateHandler.detachView(this)
    onDetachedFromUI(stateHandler)
    setupDone = false
  }
}
