package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Canvas
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * A texture drawn on the CPU: [lockCanvas] gives a canvas on a bitmap of the texture's size,
 * [unlockCanvas] uploads it (at once on a GL thread, else when the texture is next bound).
 */
open class GlCanvasTexture @JvmOverloads constructor(width: Int = 1, height: Int = 1) : GlTexture(GLES20.GL_TEXTURE_2D) {

  init {
    this.width = width
    this.height = height
  }

  private var bitmap: Bitmap? = null
  private var canvas: Canvas? = null

  /** True when the bitmap has a size and was drawn. */
  val isValid: Boolean
    get() = bitmap != null && width > 0 && height > 0

  fun setSize(width: Int, height: Int) {
    this.width = width
    this.height = height
  }

  /** A canvas on the bitmap of the current size, or null when the size is empty. */
  @Synchronized
  fun lockCanvas(): Canvas? {
    if (width <= 0 || height <= 0) return null
    val current = bitmap
    if (current == null || current.width != width || current.height != height) {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      canvas = Canvas(bitmap!!)
    }
    return canvas
  }

  /** Uploads what was drawn since [lockCanvas]. */
  @Synchronized
  fun unlockCanvas() {
    invalidateUpload()
    if (ly.img.android.opengl.egl.GlThread.current() != null) loadTexture()
  }

  @Synchronized
  override fun loadTexture(): Boolean {
    val bitmap = bitmap ?: return false
    allocateTextureOnGPU()
    GLUtils.texImage2D(glTarget, 0, bitmap, 0)
    onTextureUploaded()
    return true
  }
}
