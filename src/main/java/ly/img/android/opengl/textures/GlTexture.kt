package ly.img.android.opengl.textures

import android.opengl.GLES11Ext
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlContextBase

/**
 * A GL texture: its id, size, filter and wrap mode. The id is made on the GL thread when the
 * texture is first bound ([allocateTextureOnGPU]); subclasses upload their content in [loadTexture].
 */
open class GlTexture @JvmOverloads constructor(val glTarget: Int = GLES20.GL_TEXTURE_2D) : GlContextBase() {

  open var width = 0
  open var height = 0

  /** The GL texture name, 0 while none is allocated. */
  var glTextureId = 0
    protected set

  private var minFilter = GLES20.GL_LINEAR
  private var wrap = GLES20.GL_CLAMP_TO_EDGE
  private var uploaded = false

  /** The sampler kind of this texture (GL_TEXTURE_2D or GL_TEXTURE_EXTERNAL_OES), which picks the program variant. */
  val textureType: Int
    get() = glTarget

  val textureHandle: Int
    get() = textureType

  fun sourceType() = textureType

  fun isExternalTexture() = glTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES

  /** True when the content is on the GPU. */
  open fun isReady() = uploaded && glTextureId != 0

  /** Makes the texture name (once) and applies the filter and wrap mode. */
  fun allocateTextureOnGPU() {
    if (glTextureId == 0) {
      val ids = IntArray(1)
      GLES20.glGenTextures(1, ids, 0)
      glTextureId = ids[0]
    }
    GLES20.glBindTexture(glTarget, glTextureId)
    applyParameters()
  }

  private fun applyParameters() {
    val magFilter = when (minFilter) {
      GLES20.GL_NEAREST, GLES20.GL_NEAREST_MIPMAP_NEAREST, GLES20.GL_NEAREST_MIPMAP_LINEAR -> GLES20.GL_NEAREST
      else -> GLES20.GL_LINEAR
    }
    GLES20.glTexParameteri(glTarget, GLES20.GL_TEXTURE_MIN_FILTER, minFilter)
    GLES20.glTexParameteri(glTarget, GLES20.GL_TEXTURE_MAG_FILTER, magFilter)
    GLES20.glTexParameteri(glTarget, GLES20.GL_TEXTURE_WRAP_S, wrap)
    GLES20.glTexParameteri(glTarget, GLES20.GL_TEXTURE_WRAP_T, wrap)
  }

  /** Builds the mip maps of the content when the filter reads them. */
  protected fun generateMipmaps() {
    if (minFilter != GLES20.GL_NEAREST && minFilter != GLES20.GL_LINEAR) {
      GLES20.glBindTexture(glTarget, glTextureId)
      GLES20.glGenerateMipmap(glTarget)
    }
  }

  /** Puts the content on the GPU; true when the texture can be drawn. */
  @Throws(InterruptedException::class)
  open fun loadTexture(): Boolean {
    allocateTextureOnGPU()
    onTextureUploaded()
    return true
  }

  /** Marks the content as uploaded. */
  fun onTextureUploaded() {
    uploaded = true
  }

  /** Marks the content as to be uploaded again. */
  protected fun invalidateUpload() {
    uploaded = false
  }

  open fun resize(width: Int, height: Int) {
    this.width = width
    this.height = height
  }

  /** Binds this texture on texture [unit] (GL_TEXTURE0 + n) to the sampler uniform at [location]. */
  open fun bindTexture(location: Int, unit: Int) {
    if (!isReady()) loadTexture()
    GLES20.glActiveTexture(unit)
    GLES20.glBindTexture(glTarget, glTextureId)
    GLES20.glUniform1i(location, unit - GLES20.GL_TEXTURE0)
  }

  /** Sets the filter (mip map filters apply when minifying) and the wrap mode. */
  @JvmOverloads
  fun setFilter(filter: Int, wrap: Int = GLES20.GL_CLAMP_TO_EDGE) {
    minFilter = filter
    this.wrap = wrap
    if (glTextureId != 0) {
      GLES20.glBindTexture(glTarget, glTextureId)
      applyParameters()
    }
  }

  fun setFilterAndWrap(filter: Int, wrap: Int) = setFilter(filter, wrap)
  fun setFilterAndWrapping(filter: Int, wrap: Int) = setFilter(filter, wrap)
  fun setTextureParameters(filter: Int, wrap: Int) = setFilter(filter, wrap)
  fun setTexParameters(filter: Int, wrap: Int) = setFilter(filter, wrap)
  fun setBehave(filter: Int, wrap: Int) = setFilter(filter, wrap)
  fun setFilterParams(filter: Int) = setFilter(filter)
  fun setFilterMode(filter: Int) = setFilter(filter)
  fun setupTexture(filter: Int) = setFilter(filter)

  override fun onRebound() {
    glTextureId = 0
    uploaded = false
  }

  override fun onRelease() {
    if (glTextureId != 0) GLES20.glDeleteTextures(1, intArrayOf(glTextureId), 0)
    glTextureId = 0
    uploaded = false
  }

  companion object {
    /** Used when GL reports no maximum texture size (no context, or a GL that leaves it 0). */
    const val FALLBACK_MAX_TEXTURE_SIZE = 4096

    private var cachedMaxSize = 0

    /** The largest texture side the GL allows; [FALLBACK_MAX_TEXTURE_SIZE] when GL reports none. */
    @JvmStatic
    fun maxTextureSize(): Int {
      if (cachedMaxSize <= 0) {
        val size = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0)
        if (size[0] <= 0) return FALLBACK_MAX_TEXTURE_SIZE
        cachedMaxSize = size[0]
      }
      return cachedMaxSize
    }

    @JvmStatic
    fun getMaxSize() = maxTextureSize()

    @get:JvmName("maxSizeValue")
    @JvmStatic
    val maxSize: Int
      get() = maxTextureSize()
  }
}
