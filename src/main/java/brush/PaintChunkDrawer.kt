package brush

import android.graphics.Color
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.canvas.GlProgram
import ly.img.android.opengl.programs.StickerProgram
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import ly.img.android.pesdk.utils.RelativeContext
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Draws one [PaintChunk] into the bound frame buffer: a white [BrushStamp] every brush spacing
 * along the stroke, as GL points. The frame buffer is then drawn in the brush colour through
 * [textureProgram].
 */
class PaintChunkDrawer {
  private var chunk: PaintChunk? = null
  private var relativeContext: RelativeContext? = null
  private var stamp: BrushStamp? = null
  private lateinit var colorProgram: StickerProgram
  private var positions: FloatBuffer = buffer(256)

  fun setup() {
    colorProgram = StickerProgram()
  }

  /** The chunk to draw next, its points relative to [relativeContext] (the buffer's size). */
  fun setChunk(chunk: PaintChunk, relativeContext: RelativeContext) {
    if (this.chunk !== chunk || this.relativeContext !== relativeContext) {
      this.chunk = chunk
      this.relativeContext = relativeContext
      stamp = BrushStamp(chunk.brush, relativeContext)
    }
  }

  /**
   * Draws the stamps of the chunk from [progress] on, the distance along the stroke (in buffer
   * pixels) of the next stamp, 0 for a chunk not drawn yet. [transformation] maps a relative point
   * to the buffer's 0..1 vertex space. Each stamp takes one of budget[0]; when the budget runs out
   * before the stroke's end, budget[0] is negative. Returns the distance of the next stamp.
   */
  fun drawChunk(transformation: TransformMatrix, progress: Float, budget: IntArray): Float {
    val chunk = chunk ?: return progress
    val context = relativeContext ?: return progress
    val stamp = stamp ?: return progress
    val points = chunk.points
    val count = points.size()
    if (count == 0) return progress

    val spacing = max(context.toViewSize(chunk.brush.spacing), 1.0)
    var next = progress.toDouble()
    var travelled = 0.0
    var stamps = 0
    val point = FloatArray(2)
    var prevX = points.getX(0)
    var prevY = points.getY(0)
    var i = 0
    loop@ while (i < count) {
      val x = points.getX(i)
      val y = points.getY(i)
      val dx = context.toViewX(x.toDouble()) - context.toViewX(prevX.toDouble())
      val dy = context.toViewY(y.toDouble()) - context.toViewY(prevY.toDouble())
      val length = sqrt(dx * dx + dy * dy)
      while (next <= travelled + length) {
        if (budget[0] <= 0) {
          budget[0] = -1
          break@loop
        }
        budget[0]--
        val t = if (length > 0) ((next - travelled) / length).toFloat() else 0f
        point[0] = prevX + (x - prevX) * t
        point[1] = prevY + (y - prevY) * t
        transformation.mapPoints(point)
        addPosition(stamps++, point[0] * 2f - 1f, point[1] * 2f - 1f)
        next += spacing
      }
      travelled += length
      prevX = x
      prevY = y
      i++
    }

    if (stamps > 0) drawStamps(stamp, stamps)
    return next.toFloat()
  }

  /** The program that draws [frameBuffer] (holding white stamps) in the brush colour of the chunk. */
  fun textureProgram(frameBuffer: GlFrameBufferTexture): GlProgram {
    colorProgram.useProgram()
    colorProgram.setTexture(frameBuffer)
    colorProgram.setMaskMode(0)
    // The brush colour's alpha is the stroke's opacity, its rgb the colour of the white stamps.
    val color = chunk?.brush?.type ?: -0x1
    colorProgram.setOpacity(Color.alpha(color) / 255f)
    colorProgram.setColorFilter(false)
    colorProgram.setColorFilter(color or -0x1000000)
    return colorProgram
  }

  private fun addPosition(index: Int, x: Float, y: Float) {
    if (positions.capacity() < (index + 1) * 2) {
      val larger = buffer(positions.capacity() * 2)
      positions.position(0)
      larger.put(positions)
      positions = larger
    }
    positions.put(index * 2, x)
    positions.put(index * 2 + 1, y)
  }

  private fun drawStamps(stamp: BrushStamp, count: Int) {
    stamp.setupForGl()
    val program = stamp.getGlTexture()
    GlCanvas.setupBlending()
    val location = program.getAttribute("a_position")
    positions.position(0)
    GLES20.glEnableVertexAttribArray(location)
    GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, positions)
    GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count)
    GLES20.glDisableVertexAttribArray(location)
  }

  private companion object {
    fun buffer(floats: Int): FloatBuffer =
      ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
  }
}
