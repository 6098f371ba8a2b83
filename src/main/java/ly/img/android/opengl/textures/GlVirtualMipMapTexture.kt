package ly.img.android.opengl.textures

import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * A mip map made of separate frame buffer textures, one per level, that a program reads through
 * its virtualMipMap2D marker. Level i is lod rect i (width, height, border, both borders) in size
 * and shows the source area inside the border.
 */
open class GlVirtualMipMapTexture : GlTexture(GLES20.GL_TEXTURE_2D), RectTextureSource {

  /** The level textures, made on first use. */
  val levels: Array<GlFrameBufferTexture> by lazy { Array(LEVELS) { GlFrameBufferTexture().apply { setFilter(GLES20.GL_LINEAR) } } }

  /** How many levels are in use (1..8). */
  var levelCount = 1
    set(value) {
      field = value.coerceIn(1, LEVELS)
    }

  /** The first level that the source is drawn into. */
  var startLevel = 0

  /** The border in pixels kept around each level, for samples that reach outside. */
  var sampleRadius = 0

  private val lodRects = IntArray(LEVELS * 4)

  /** Region size over requested size (image pixels per level 0 pixel), horizontally and vertically. */
  var scaleX = 1f
  var scaleY = 1f

  /** The shape and program that draw a source into a level. */
  val drawShape: GlRect by lazy { GlRect() }
  val drawProgram: GlProgramShapeDraw by lazy { GlProgramShapeDraw() }

  override fun isReady() = true

  override fun bindVirtualTexture(location: Int, unit: Int) {
    val units = IntArray(LEVELS)
    for (i in 0 until LEVELS) {
      val level = levels[i.coerceAtMost(levelCount - 1)]
      if (!level.isReady()) level.loadTexture()
      GLES20.glActiveTexture(unit + i)
      GLES20.glBindTexture(level.glTarget, level.glTextureId)
      units[i] = unit - GLES20.GL_TEXTURE0 + i
    }
    GLES20.glUniform1iv(location, LEVELS, units, 0)
  }

  /** Repeats the last used level's rect for the unused levels. */
  override fun prepareLodRects() {
    val last = (levelCount - 1) * 4
    for (i in levelCount until LEVELS) {
      System.arraycopy(lodRects, last, lodRects, i * 4, 4)
    }
  }

  override fun getLodRects() = lodRects

  override fun getLodRectCount() = LEVELS

  override fun onRebound() {
    super.onRebound()
  }

  override fun onRelease() {
    levels.forEach { it.releaseGlContext() }
    super.onRelease()
  }

  /**
   * The size of one level: [width] x [height] with borders of samples around the source area, in
   * level 0 pixels and relative to the level's size, drawn at 1 / [sample] of the source resolution.
   */
  class LodRect private constructor() {
    var width = 0
    var height = 0
    var borderLeft = 0
    var borderTop = 0
    var borderRight = 0
    var borderBottom = 0
    var sample = 1
    var relativeLeft = 0f
    var relativeTop = 0f
    var relativeRight = 0f
    var relativeBottom = 0f
    val region: MultiRect = MultiRect.obtainPermanent()

    fun recycle() {
      synchronized(pool) { pool.addLast(this) }
    }

    companion object {
      private val pool = ArrayDeque<LodRect>()

      @JvmStatic
      fun obtain(): LodRect = synchronized(pool) { pool.removeLastOrNull() } ?: LodRect()
    }
  }

  companion object {
    const val LEVELS = GlProgram.VIRTUAL_MIP_MAP_LEVELS
  }
}
