package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import ly.img.android.opengl.egl.GlThread

/**
 * A texture holding a bitmap. [setBitmap] uploads at once when called on a GL thread (else like
 * [postBitmap]); [postBitmap] keeps the bitmap until the texture is next bound.
 */
open class GlImageTexture : GlTexture(GLES20.GL_TEXTURE_2D) {

  @Volatile
  private var pendingBitmap: Bitmap? = null

  /** How many bitmaps were uploaded to this texture so far. */
  var textureCount = 0
    private set

  /** Uploads [bitmap] now on a GL thread, else when the texture is next bound. */
  fun setBitmap(bitmap: Bitmap) {
    if (GlThread.current() == null) return postBitmap(bitmap)
    pendingBitmap = null
    upload(bitmap)
  }

  fun updateBitmap(bitmap: Bitmap) = setBitmap(bitmap)

  /** Keeps [bitmap] to upload when the texture is next bound. */
  fun postBitmap(bitmap: Bitmap) {
    synchronized(this) { pendingBitmap = bitmap }
    width = bitmap.width
    height = bitmap.height
    invalidateUpload()
  }

  /** Uploads [bitmap] now; must run on the GL thread. */
  fun upload(bitmap: Bitmap) {
    allocateTextureOnGPU()
    GLUtils.texImage2D(glTarget, 0, bitmap, 0)
    generateMipmaps()
    width = bitmap.width
    height = bitmap.height
    textureCount++
    onTextureUploaded()
  }

  override fun loadTexture(): Boolean {
    val bitmap = pendingBitmap ?: return super.loadTexture()
    upload(bitmap)
    synchronized(this) {
      if (pendingBitmap === bitmap) pendingBitmap = null else invalidateUpload()
    }
    return true
  }

  object Factory {
    @JvmStatic
    fun create() = GlImageTexture()
  }

  companion object {
    /** An image texture with linear filtering. */
    @JvmStatic
    fun LINEAR() = GlImageTexture().apply { setFilter(GLES20.GL_LINEAR) }
  }
}
