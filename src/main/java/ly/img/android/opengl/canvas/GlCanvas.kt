package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20
import kotlin.math.roundToInt

/**
 * Clips drawing to a rectangle of the image: the rectangle is given in image coordinates together
 * with the region that the current view port shows.
 */
open class GlCanvas {
  private val scissor = IntArray(4)
  private var hasRect = false

  /** Sets the clip to [rect] (image coordinates) inside the view port that shows [region]. */
  fun setScissorRect(rect: RectF, region: RectF): GlCanvas {
    val viewPort = IntArray(4)
    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewPort, 0)
    val scaleX = viewPort[2] / region.width()
    val scaleY = viewPort[3] / region.height()
    val left = ((rect.left - region.left) * scaleX).roundToInt()
    val right = ((rect.right - region.left) * scaleX).roundToInt()
    val top = ((rect.top - region.top) * scaleY).roundToInt()
    val bottom = ((rect.bottom - region.top) * scaleY).roundToInt()
    val binding = IntArray(1)
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, binding, 0)
    // Frame buffers keep the image top in row 0 (see GlShape); the screen has it on top.
    val y = if (binding[0] != 0) top else viewPort[3] - bottom
    scissor[0] = viewPort[0] + left
    scissor[1] = viewPort[1] + y
    scissor[2] = (right - left).coerceAtLeast(0)
    scissor[3] = (bottom - top).coerceAtLeast(0)
    hasRect = true
    return this
  }

  fun setRegion(rect: RectF, region: RectF) = setScissorRect(rect, region)

  fun enableScissor() {
    if (!hasRect) return
    GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
    GLES20.glScissor(scissor[0], scissor[1], scissor[2], scissor[3])
  }

  fun disableScissor() {
    GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
  }

  fun begin() = enableScissor()
  fun end() = disableScissor()

  companion object {
    /** Blends premultiplied colors over what is drawn (source over). */
    @JvmStatic
    fun setupBlending() {
      GLES20.glEnable(GLES20.GL_BLEND)
      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    @JvmStatic
    fun setClearColor(red: Float, green: Float, blue: Float, alpha: Float) {
      GLES20.glClearColor(red, green, blue, alpha)
    }
  }
}

/** A [GlCanvas] under the names the layer compositing uses. */
open class GlClearScissor : GlCanvas() {
  fun setScissor(rect: RectF, region: RectF): GlClearScissor = apply { setScissorRect(rect, region) }
  fun beginScissor() = enableScissor()
  fun endScissor() = disableScissor()
}
