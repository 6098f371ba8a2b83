package ly.img.android.opengl.textures

import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlProgram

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

  companion object {
    const val LEVELS = GlProgram.VIRTUAL_MIP_MAP_LEVELS
  }
}
