package ly.img.android.opengl.egl

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.view.TextureView

/**
 * Draws into a [TextureView]: makes a window surface on the view's SurfaceTexture current in the
 * context of the calling [GlThread], and swaps it after the frame. All calls run on that thread.
 */
class GlRenderer {
  @Volatile
  private var view: TextureView? = null
  private var surface: EGLSurface? = EGL14.EGL_NO_SURFACE
  private var surfaceTexture: SurfaceTexture? = null
  private var thread: GlThread? = null

  fun setView(view: TextureView?) {
    this.view = view
  }

  /** True when the view has a surface and it could be made current (then drawing goes to the view). */
  fun isReady(): Boolean {
    val texture = view?.surfaceTexture
    val glThread = GlThread.current() ?: return false
    if (texture == null) {
      release()
      return false
    }
    if (texture !== surfaceTexture || glThread !== thread) {
      release()
      surface = EGL14.eglCreateWindowSurface(glThread.eglDisplay, glThread.eglConfig, texture, intArrayOf(EGL14.EGL_NONE), 0)
      surfaceTexture = texture
      thread = glThread
    }
    val current = surface != null && surface != EGL14.EGL_NO_SURFACE &&
      EGL14.eglMakeCurrent(glThread.eglDisplay, surface, surface, glThread.eglContext)
    if (current) prepareDraw()
    return current
  }

  /** Binds the window (frame buffer 0) with the view's size as viewport. */
  fun prepareDraw() {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    view?.let { GLES20.glViewport(0, 0, it.width, it.height) }
  }

  fun swapBuffers() {
    val glThread = thread ?: return
    EGL14.eglSwapBuffers(glThread.eglDisplay, surface)
  }

  /** Destroys the window surface; the thread's pbuffer becomes current again. */
  fun release() {
    val glThread = thread ?: return
    if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
      glThread.makeDefaultCurrent()
      EGL14.eglDestroySurface(glThread.eglDisplay, surface)
    }
    surface = EGL14.EGL_NO_SURFACE
    surfaceTexture = null
    thread = null
  }
}
