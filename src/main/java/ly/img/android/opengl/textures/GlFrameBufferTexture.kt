package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.pesdk.utils.MixBufferCache
import pixelbuffer.PixelBuffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer
import kotlin.math.ceil

/**
 * A texture with a frame buffer: drawing between [startRecord] and [stopRecord] goes into it.
 * Its storage is (re)allocated with the current size when it is next used after a size change.
 * The top row of the image is row 0 (see GlShape), so read back pixels need no flip.
 */
open class GlFrameBufferTexture @JvmOverloads constructor(width: Int = 1, height: Int = 1) : GlTexture(GLES20.GL_TEXTURE_2D) {

  init {
    this.width = width
    this.height = height
  }

  /** The GL frame buffer name, 0 while none is allocated. */
  var frameBufferId = 0
    private set

  private val previousFrameBuffer = IntArray(1)
  private val previousViewPort = IntArray(4)

  /** Sets the size; true if it changed (the content is then lost). */
  fun changeSize(width: Int, height: Int): Boolean {
    val newWidth = width.coerceAtLeast(1)
    val newHeight = height.coerceAtLeast(1)
    if (newWidth == this.width && newHeight == this.height) return false
    this.width = newWidth
    this.height = newHeight
    invalidateUpload()
    return true
  }

  /** Takes the size of [texture]. */
  fun changeSize(texture: GlTexture) = changeSize(texture.width, texture.height)

  fun setSize(width: Int, height: Int) {
    changeSize(width, height)
  }

  /** Sets the size from float pixels, rounded up. */
  fun setSize(width: Float, height: Float) {
    changeSize(ceil(width).toInt(), ceil(height).toInt())
  }

  override fun resize(width: Int, height: Int) {
    changeSize(width, height)
  }

  override fun loadTexture(): Boolean {
    allocateTextureOnGPU()
    GLES20.glTexImage2D(glTarget, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
    if (frameBufferId == 0) {
      val ids = IntArray(1)
      GLES20.glGenFramebuffers(1, ids, 0)
      frameBufferId = ids[0]
    }
    val previous = IntArray(1)
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0)
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId)
    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, glTarget, glTextureId, 0)
    val complete = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0])
    if (complete) onTextureUploaded()
    return complete
  }

  /** Directs drawing into this texture (cleared to [clearColor] if [clear]) until [stopRecord]. */
  @JvmOverloads
  fun startRecord(clear: Boolean = false, clearColor: Int = 0) {
    if (!isReady()) loadTexture()
    GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0)
    GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewPort, 0)
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId)
    GLES20.glViewport(0, 0, width, height)
    if (clear) {
      GLES20.glClearColor(
        Color.red(clearColor) / 255f, Color.green(clearColor) / 255f, Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f
      )
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
    }
  }

  /** Directs drawing back to where it went before [startRecord]. */
  fun stopRecord() {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0])
    generateMipmaps()
    GLES20.glViewport(previousViewPort[0], previousViewPort[1], previousViewPort[2], previousViewPort[3])
  }

  fun bind(clear: Boolean, clearColor: Int) = startRecord(clear, clearColor)
  fun begin(clear: Boolean, clearColor: Int) = startRecord(clear, clearColor)
  @JvmOverloads
  fun activate(clear: Boolean = false) = startRecord(clear, 0)
  fun unbind() = stopRecord()
  fun end() = stopRecord()
  fun detach() = stopRecord()

  /** Makes this texture the size of [source] and copies [source] into it. */
  fun setSource(source: GlTexture) = draw(source, source.width, source.height)

  /**
   * Draws the part [rect] of [texture] into this texture, cleared to [clearColor] first; [rect] is
   * in the pixels of [texture].
   */
  @JvmOverloads
  fun drawTexture(texture: GlTexture, rect: RectF, clearColor: Int = 0) {
    draw(texture, rect, texture.width, texture.height, clearColor)
  }

  /** Draws the part [rect] of [texture], which shows [sourceWidth] x [sourceHeight] units, into this texture. */
  @JvmOverloads
  fun draw(texture: GlTexture, rect: RectF, sourceWidth: Int, sourceHeight: Int, clearColor: Int = 0) {
    val shape = drawShapes.get()
    // The whole source placed in the view port that shows rect.
    shape.setShape(RectF(0f, 0f, sourceWidth.toFloat(), sourceHeight.toFloat()), null, rect)
    startRecord(true, clearColor)
    try {
      val program = drawPrograms.get()
      shape.enable(program)
      program.setTexture(texture)
      shape.draw()
      shape.disable()
    } finally {
      stopRecord()
    }
  }

  /** Resizes this texture to [width] x [height] and draws all of [texture] into it. */
  fun draw(texture: GlTexture, width: Int, height: Int) {
    changeSize(width, height)
    draw(texture, RectF(0f, 0f, width.toFloat(), height.toFloat()), width, height)
  }

  /** The pixels, top row first, as RGBA bytes in each int (read as little endian: ABGR). */
  fun readPixels(): IntBuffer = readPixels(0, 0, width, height)

  private fun readPixels(x: Int, y: Int, width: Int, height: Int): IntBuffer {
    val buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
    startRecord()
    GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
    stopRecord()
    val pixels = IntBuffer.allocate(width * height)
    pixels.put(buffer.asIntBuffer())
    pixels.position(0)
    return pixels
  }

  /** The pixels, top row first, as RGBA bytes in the buffer [cache] keeps (a new one if its size differs). */
  fun readBuffer(cache: MixBufferCache<ByteBuffer>): PixelBuffer {
    val size = width * height * 4
    cache.holder.isValid = cache.buffer?.capacity() == size
    val buffer = cache.holder.getBuffer { ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()) }
    buffer.clear()
    startRecord()
    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
    stopRecord()
    buffer.rewind()
    return PixelBuffer(buffer, width, height)
  }

  /** The content as a bitmap. */
  fun toBitmap(): Bitmap = readBitmap(0, 0, width, height)

  /** The area [x], [y], [width], [height] (pixels of this texture) as a bitmap. */
  fun readBitmap(x: Int, y: Int, width: Int, height: Int): Bitmap {
    val w = width.coerceAtLeast(1)
    val h = height.coerceAtLeast(1)
    val pixels = readPixels(x, y, w, h).array()
    for (i in pixels.indices) pixels[i] = rgbaToArgb(pixels[i])
    return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
  }

  override fun onRebound() {
    super.onRebound()
    frameBufferId = 0
  }

  override fun onRelease() {
    if (frameBufferId != 0) GLES20.glDeleteFramebuffers(1, intArrayOf(frameBufferId), 0)
    frameBufferId = 0
    super.onRelease()
  }

  companion object {
    /** Shared by the frame buffers drawn on one thread (a program's uniforms are not for two threads at once). */
    private val drawShapes = ThreadLocal.withInitial { GlRect() }
    private val drawPrograms = ThreadLocal.withInitial { GlProgramShapeDraw() }

    @JvmStatic
    fun create(width: Int, height: Int) = GlFrameBufferTexture(width, height)

    /** Bytes R, G, B, A read as a little endian int into an ARGB color. */
    fun rgbaToArgb(value: Int): Int {
      val bytes = if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) value else Integer.reverseBytes(value)
      return (bytes and 0xFF00FF00.toInt()) or ((bytes and 0xFF) shl 16) or ((bytes shr 16) and 0xFF)
    }
  }
}
