package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * A quad drawn as a triangle strip of four vertices (top left, bottom left, top right, bottom
 * right). Each vertex has a position in normalized device coordinates (top = +1), a texture
 * coordinate (a_texCoord) and a background coordinate (a_backgroundTexCoord). While a frame buffer
 * is bound the quad is drawn upside down, so that textures rendered into frame buffers keep their
 * top row at t = 0 like textures uploaded from bitmaps.
 */
open class GlShape @JvmOverloads constructor(
  vertices: FloatArray = GlRectDefaults.FULL,
  textureCoordinates: FloatArray = GlRectDefaults.TEXTURE,
  /** True when the vertices never change; changing ones are kept all the same. */
  isStatic: Boolean = true
) : GlContextBase() {

  constructor(vertices: FloatArray, isStatic: Boolean) : this(vertices, GlRectDefaults.TEXTURE, isStatic)

  protected val positions = vertices.copyOf(8)
  protected val textureCoordinates = textureCoordinates.copyOf(8)
  protected val backgroundCoordinates = GlRectDefaults.TEXTURE.copyOf()
  private var program: GlProgram? = null
  private val enabled = ArrayList<Int>(3)
  private val buffers = Array(3) { buffer(8) }

  /** Sets the positions, texture and background coordinates (null keeps the current ones). */
  fun updateVertices(vertices: FloatArray?, textureCoordinates: FloatArray?, backgroundCoordinates: FloatArray?) {
    vertices?.copyInto(positions, 0, 0, 8)
    textureCoordinates?.copyInto(this.textureCoordinates, 0, 0, 8)
    backgroundCoordinates?.copyInto(this.backgroundCoordinates, 0, 0, 8)
  }

  /** Uses [program] and feeds it this shape's vertices. */
  fun enable(program: GlProgram) {
    this.program = program
    bind()
  }

  fun useProgram(program: GlProgram) = enable(program)
  fun bindProgram(program: GlProgram) = enable(program)
  fun attach(program: GlProgram) = enable(program)

  /** True when this shape feeds [program]. */
  fun isBoundTo(program: GlProgram) = this.program === program

  /** Binds the vertices again if this shape feeds [program] (after it switched its variant). */
  fun rebindFor(program: GlProgram) {
    if (this.program === program) bind()
  }

  /** Binds the vertices to the program given last. */
  fun bind() {
    val program = program ?: return
    program.useProgram()
    disableAttributes()
    val flip = isFrameBufferBound()
    enableAttribute(program.getAttribute("a_position"), if (flip) flipped(positions) else positions, buffers[0])
    enableAttribute(program.getAttribute("a_texCoord"), textureCoordinates, buffers[1])
    enableAttribute(program.getAttribute("a_backgroundTexCoord"), backgroundCoordinates, buffers[2])
    currentShape.set(this)
  }

  private fun enableAttribute(location: Int, values: FloatArray, buffer: FloatBuffer) {
    if (location < 0) return
    buffer.position(0)
    buffer.put(values, 0, 8)
    buffer.position(0)
    GLES20.glEnableVertexAttribArray(location)
    GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer)
    enabled.add(location)
  }

  private fun disableAttributes() {
    enabled.forEach { GLES20.glDisableVertexAttribArray(it) }
    enabled.clear()
  }

  fun draw() {
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    program?.markDrawn()
  }

  /** Enables [program] with this shape and draws. */
  fun draw(program: GlProgram) {
    enable(program)
    draw()
  }

  fun disable() {
    disableAttributes()
    if (current === this) currentShape.set(null)
  }

  fun unbind() = disable()
  fun release() = disable()

  /**
   * Places the quad on [rect] (image coordinates) mapped by [matrix], inside the view port that
   * shows [region].
   */
  @JvmOverloads
  fun setShape(rect: RectF, matrix: Matrix? = null, region: RectF) {
    cornerPoints(rect, matrix, positions)
    mapVerticesToRegion(positions, region)
  }

  /** Sets the background coordinates so that 0..1 covers [rect] of the same vertices. */
  @JvmOverloads
  fun setTextureRect(shapeRect: RectF, matrix: Matrix? = null, rect: RectF) {
    cornerPoints(shapeRect, matrix, backgroundCoordinates)
    mapPointsToRegion(backgroundCoordinates, rect)
  }

  companion object {
    private val currentShape = ThreadLocal<GlShape?>()

    /** The shape whose vertices are bound now on this thread, if any. */
    @JvmStatic
    val current: GlShape?
      get() = currentShape.get()

    private val viewPorts = ThreadLocal.withInitial { GlShape(GlRectDefaults.FULL, true) }

    private fun buffer(size: Int): FloatBuffer =
      ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

    private fun flipped(values: FloatArray) = FloatArray(values.size) { if (it % 2 == 1) -values[it] else values[it] }

    private fun isFrameBufferBound(): Boolean {
      val binding = IntArray(1)
      GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, binding, 0)
      return binding[0] != 0
    }

    /** The four corners of [rect] in strip order, mapped by [matrix]. */
    @JvmStatic
    fun cornerPoints(rect: RectF, matrix: Matrix?, into: FloatArray) {
      floatArrayOf(
        rect.left, rect.top, rect.left, rect.bottom, rect.right, rect.top, rect.right, rect.bottom
      ).copyInto(into)
      matrix?.mapPoints(into)
    }

    /** Points in image coordinates to coordinates relative to [region] (0..1). */
    @JvmStatic
    fun mapPointsToRegion(points: FloatArray, region: RectF) {
      for (i in points.indices step 2) {
        points[i] = (points[i] - region.left) / region.width()
        points[i + 1] = (points[i + 1] - region.top) / region.height()
      }
    }

    /** Points in image coordinates to normalized device coordinates of the view port showing [region]. */
    @JvmStatic
    fun mapVerticesToRegion(vertices: FloatArray, region: RectF) {
      for (i in vertices.indices step 2) {
        vertices[i] = 2f * (vertices[i] - region.left) / region.width() - 1f
        vertices[i + 1] = 1f - 2f * (vertices[i + 1] - region.top) / region.height()
      }
    }

    /** Draws [program] over the whole view port, with the background coordinates (left, top, right, bottom). */
    @JvmStatic
    fun drawViewPort(program: GlProgram, background: FloatArray) {
      val shape = viewPorts.get()
      shape.updateVertices(
        null, null,
        floatArrayOf(
          background[0], background[1], background[0], background[3],
          background[2], background[1], background[2], background[3]
        )
      )
      shape.draw(program)
      shape.disable()
    }
  }
}

/** The shape that the layers build their quads from; [builder] holds the full view port quad. */
open class GlShapeBuilder(vertices: FloatArray, isStatic: Boolean) : GlShape(vertices, isStatic) {
  companion object {
    @JvmField
    val builder: FloatArray = GlRectDefaults.FULL

    @JvmStatic
    fun mapPointsToRegion(points: FloatArray, region: RectF) = GlShape.mapPointsToRegion(points, region)

    @JvmStatic
    fun mapVerticesToRegion(vertices: FloatArray, region: RectF) = GlShape.mapVerticesToRegion(vertices, region)
  }
}

/** Vertex data of the full view port quad. */
object GlRectDefaults {
  @JvmField
  val FULL = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)

  @JvmField
  val TEXTURE = floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f)
}

/** A quad placed on a rectangle of the image. */
open class GlRect @JvmOverloads constructor(
  vertices: FloatArray = GlRectDefaults.FULL,
  textureCoordinates: FloatArray = GlRectDefaults.TEXTURE,
  isStatic: Boolean = true
) : GlShape(vertices, textureCoordinates, isStatic) {

  constructor(isStatic: Boolean) : this(GlRectDefaults.FULL, GlRectDefaults.TEXTURE, isStatic)
  constructor(vertices: FloatArray, isStatic: Boolean) : this(vertices, GlRectDefaults.TEXTURE, isStatic)

  fun drawRect(rect: RectF, matrix: Matrix?, region: RectF) = setShape(rect, matrix, region)
  fun drawWithTransform(rect: RectF, matrix: Matrix?, region: RectF) = setShape(rect, matrix, region)
}

/** The quad of a layer sprite: placed by [setShape], its background coordinates by [setTextureRect]. */
open class GlLayerRect : GlRect(false) {
  fun prepare(rect: RectF, matrix: Matrix?, region: RectF) = setShape(rect, matrix, region)
  fun applyTransform(rect: RectF, matrix: Matrix?, textureRect: RectF) = setTextureRect(rect, matrix, textureRect)
}

/** The quad that fills the stage. */
open class GlStageShape(isStatic: Boolean) : GlShape(GlRectDefaults.FULL, isStatic) {
  companion object {
    /** Scales the vertex pairs of [vertices] by [scaleX], [scaleY] around the origin. */
    @JvmStatic
    fun scaleVertices(vertices: FloatArray, scaleX: Float, scaleY: Float) {
      for (i in vertices.indices step 2) {
        vertices[i] *= scaleX
        vertices[i + 1] *= scaleY
      }
    }
  }
}
