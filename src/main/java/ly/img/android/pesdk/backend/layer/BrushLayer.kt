/*
 * Renders a freehand painting as an OpenGL layer. Finished stroke chunks are merged into one
 * accumulated frame-buffer texture, and the chunk in progress is drawn into a second texture that
 * is composited on top. Each frame spends a fixed point budget on chunks and keeps partial
 * progress in drawProgress; when the budget runs out it asks for another render, so long paintings
 * build up over several frames. Painting callbacks and touch input add points or chunks, or set
 * needsUpdate, which makes the next frame restart accumulation from the first chunk. setImageRect
 * must run before glSetup and before touch handling, because both depend on the rect and on the
 * relative image context it builds.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.opengl.GLES20
import android.view.MotionEvent
import android.widget.Toast
import app.license.AppContextHolder
import brush.PaintChunkDrawer
import ly.img.android.pesdk.backend.model.chunk.RectCache
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlCanvas
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlStageShape
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.base.GlDrawLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.RelativeContext
import ly.img.android.pesdk.utils.TouchGesture
import messages.BrushMessages
import ly.img.android.opengl.programs.GlProgramShapeDraw
import render.RenderRequest
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture

/**
 * Listens to the painting only between onAttachedToUI and onDetachedFromUI, so painting changes
 * trigger renders only during that span.
 */
open class BrushLayer(
  stateHandler: StateHandler,
  private val brushSettings: BrushSettings
) : GlDrawLayer(stateHandler), Painting.Listener {

  private val transformSettings: TransformSettings by lazy {
    this.stateHandler.getOrCreate(TransformSettings::class.java)
  }

  /**
   * The draw scissor is enabled at the start of each frame, and the display scissor limits
   * composited output to the crop rect.
   */
  private lateinit var glDrawScissor: GlCanvas
  private lateinit var glDisplayScissor: GlCanvas

  private lateinit var frameBufferTexture: GlFrameBufferTexture
  private lateinit var chunkBufferTexture: GlFrameBufferTexture
  private lateinit var paintChunkDrawer: PaintChunkDrawer
  /**
   * Index of the first chunk not yet merged into frameBufferTexture; the chunk at this index may
   * be partly drawn, with its progress kept in drawProgress.
   */
  private var chunkIndex = 0
  /**
   * When true, the next frame resets chunkIndex to 0 and redraws every chunk.
   */
  private var needsUpdate = true
  private var setupDone = false
  private lateinit var shapeDrawProgram: GlProgramShapeDraw
  private lateinit var relativeImageContext: RelativeContext
  private lateinit var relativeBufferContext: RelativeContext
  private lateinit var imageShape: GlRect
  private lateinit var stageShape: GlStageShape
  /**
   * Progress value returned by drawChunk; 0 means the current chunk has not started, and any other
   * value makes onDrawLayer overlay chunkBufferTexture.
   */
  private var drawProgress = 0f
  private var drawnCount = 0
  private var unsupportedShown = false
  /**
   * Compares only runtime classes, so any two instances of the same class are equal.
   */
  override fun equals(other: Any?): Boolean = other != null && javaClass == other.javaClass
  protected val painting: Painting
    get() = brushSettings.painting

  private var touchActive = false

  /**
   * Counts chunks under acquire/release at construction; for an empty painting this is -1.
   */
  private var lastChunkIndex = run {
    painting.chunks.acquire()
    val lastIndex = painting.chunks.size - 1
    painting.chunks.release()
    lastIndex
  }

  override fun glSetup(): Boolean {
    // An empty image rect makes setup fail, so no buffers are created before setImageRect has
    // supplied a size.
    if (imageRect.isEmpty) {
      return false
    }
    needsUpdate = true
    chunkIndex = 0
    glDrawScissor = GlCanvas()
    glDisplayScissor = GlCanvas()
    shapeDrawProgram = GlProgramShapeDraw()
    // Pads the width up to the next multiple of 8, e.g. a width of 1001 gives 1008 and padding 7,
    // while 1000 gives padding 0.
    paddingWidth = imageRect.width().let { it + (8 - (it % 8)) % 8 } - imageRect.width()

    updateBuffers()

    val vertexArray = floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)
    // Horizontal texture-coordinate limit as padded width over real width, e.g. 1008 / 1001 ≈
    // 1.007, so the mapping reaches past 1 by the padding share.
    val tx = imageRect.width().let { it + (8 - (it % 8)) % 8 }.toFloat() / imageRect.width()
    GlStageShape.scaleVertices(
      vertexArray,
      1f,
      1f
    )
    // permanentBuffer lives in the companion object, so this mapping is shared by every BrushLayer
    // instance and the last setup wins.
    permanentBuffer.setPolygonMapping(
      floatArrayOf(0f, 0f, 0f, 1f, tx, 0f, tx, 1f),
      vertexArray
    )

    paintChunkDrawer = PaintChunkDrawer()
    paintChunkDrawer.setup()
    imageShape = GlRect(false)
    stageShape = GlStageShape(true)
    setupDone = true

    return true
  }

  /**
   * One-element array so drawChunk can write the remaining budget back to the caller.
   */
  private val chunkBudget = intArrayOf(maxBudget)
  /**
   * Reused for every touch to avoid allocating a new point per event.
   */
  private val touchPoint = floatArrayOf(0f, 0f)

  override fun onDrawLayer(requested: RenderRequest) {
    // updateBuffers runs on every frame. It returns true when the image size changed and the
    // buffers were resized.
    needsUpdate = updateBuffers() || needsUpdate
    glDrawScissor.enableScissor()

    var needsRefresh = false
    // The chunk list stays acquired for the whole frame and is released in the finally block, even
    // if drawing throws.
    val chunks = painting.chunks.acquire()

    try {
      if (needsUpdate) {
        drawProgress = 0f
        val buffer = frameBufferTexture
        try {
          buffer.startRecord(true, 0)
          // Together with the loop and the clamp below, this always leaves chunkIndex at 0: e.g. 5
          // counts down to 0, and 0 or -1 (an empty painting) become -1 or -2 and are clamped back
          // to 0.
          chunkIndex = chunkIndex.coerceAtMost(chunks.size - 1)

          @Suppress("ControlFlowWithEmptyBody")
          while (--chunkIndex > 0) {
          }

          chunkIndex = chunkIndex.coerceAtLeast(0)
          needsUpdate = false
        } catch (exception: Exception) {
          exception.printStackTrace()
        } finally {
          buffer.stopRecord()
        }
      }

      // Chunks are drawn within a point budget; a negative remainder means the frame is unfinished.
      chunkBudget[0] = maxBudget
      // Walks the chunks from chunkIndex; the budget is reset only once per frame, so all chunks
      // drawn in this frame share it.
      while (chunkIndex < chunks.size) {
        val chunk = chunks[chunkIndex] as PaintChunk
        paintChunkDrawer.setChunk(chunk, relativeBufferContext)
        // The flag is true only when the chunk starts from zero progress.
        chunkBufferTexture.startRecord(drawProgress == 0f)
        drawProgress = paintChunkDrawer.drawChunk(
          permanentBuffer, drawProgress,
          chunkBudget
        )

        // A chunk is merged only when it finished within the budget and is not the last one; the
        // last chunk always stays in chunkBufferTexture so new points can still be added to it.
        if (chunkBudget[0] >= 0 && chunkIndex < chunks.size - 1) {
          drawProgress = 0f
          chunkIndex++
          drawnCount += maxBudget - chunkBudget[0]
          chunkBufferTexture.stopRecord()
          val buffer = frameBufferTexture
          try {
            // Composites the finished chunk texture onto the accumulated frame buffer before the
            // index moves on.
            buffer.startRecord(false, 0)
            stageShape.enable(paintChunkDrawer.textureProgram(chunkBufferTexture))
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
            stageShape.disable()
          } catch (exception: Exception) {
            exception.printStackTrace()
          } finally {
            buffer.stopRecord()
          }
        } else {
          // A negative budget means the current chunk is unfinished; the frame is flagged
          // incomplete below so drawing continues in the next render.
          needsRefresh = chunkBudget[0] < 0
          drawnCount += maxBudget - chunkBudget[0]
          chunkBufferTexture.stopRecord()
          break
        }
      }

      val shapeRect = MultiRect.obtain(imageRect)
      // Widens the shape by the padding so it matches the padded texture coordinates set up in
      // glSetup.
      shapeRect.setRight(shapeRect.getRight() + paddingWidth)
      imageShape.setShape(shapeRect, requested.transformation, requested.region)
      shapeRect.recycle()

      // Strokes are shown only inside the crop rect of the current transformation.
      val cropRect = transformSettings.getCropRectInTransformation(requested.transformation)
      glDisplayScissor.setScissorRect(cropRect, requested.region)
      cropRect.recycle()
      glDisplayScissor.enableScissor()

      GlCanvas.setupBlending()

      imageShape.enable(shapeDrawProgram)
      shapeDrawProgram.setTexture(frameBufferTexture)
      imageShape.draw()
      imageShape.disable()
      // A partly drawn or last chunk lives only in chunkBufferTexture, so it is drawn over the
      // accumulated texture.
      if (drawProgress != 0f) {
        imageShape.enable(paintChunkDrawer.textureProgram(chunkBufferTexture))
        imageShape.draw()
        imageShape.disable()
      }

      glDisplayScissor.disableScissor()
    } finally {
      chunks.release()
    }

    // Flags the frame incomplete and requests another render so the rest of the budget-limited
    // chunks are drawn next time.
    if (needsRefresh) {
      flagAsIncomplete()
      render()
    }

    glDisplayScissor.disableScissor()
  }

  override fun onChanged(painting: Painting) {
    val chunks = painting.chunks
    chunks.acquire()
    val size = try {
      chunks.size
    } finally {
      chunks.release()
    }
    // A redraw is needed when chunks vanished below the merge position, e.g. chunkIndex 4 with
    // only 3 chunks left.
    if (size <= chunkIndex) {
      needsUpdate = true
    }

    render()
  }

  override fun onChunkRemoved(painting: Painting, removedChunk: PaintChunk) {
    // The removed chunk may already be merged into frameBufferTexture, so a full redraw from chunk
    // 0 is needed.
    needsUpdate = true
    render()
  }

  override fun onPointAdded(painting: Painting) = render()
  override fun onChunkStarted(painting: Painting, newChunk: PaintChunk) = render()

  private var lastWidth = -1
  private var lastHeight = -1

  protected fun markDirty() {
    needsUpdate = true
  }

  open fun refreshPainting() {
    // Calls onChanged only when a chunk was actually finished.
    if (painting.finishCurrentChunk()) {
      onChanged(painting)
    }
  }

  open fun requestRender() = render()

  override fun onAttachedToUI(stateHandler: StateHandler) {
    super.onAttachedToUI(stateHandler)
    painting.addListener(this)
  }

  override fun onDetachedFromUI(stateHandler: StateHandler) {
    painting.removeListener(this)
    super.onDetachedFromUI(stateHandler)
  }

  override fun onMotionEvent(event: TouchGesture) {
    if (!brushSettings.canPaint()) return
    // When isEnded is true, the current chunk is closed and a new one is started with a brush
    // created from the settings.
    if (event.isEnded) {
      if (!isReady()) {
        // The message is shown at most once until a later start succeeds.
        if (!unsupportedShown) {
          Toast.makeText(AppContextHolder.getAppContext(), BrushMessages.unsupportedBrushMessage, Toast.LENGTH_SHORT).show()
          unsupportedShown = true
        }
        return
      }
      unsupportedShown = false
      painting.finishCurrentChunk()
      painting.startPaintChunk(brushSettings.createBrush())
      touchActive = true
    }

    // Points are added only while a chunk started by this layer is open.
    if (unsupportedShown || !touchActive) {
      return
    }

    val position = event.getPoint(0, touchPoint)
    // Stores the point relative to the image rect, so strokes stay put when the view size changes.
    val point = relativeImageContext.mapToRelative(position)
    painting.addPoints(point)
    // Lifting the finger closes the chunk and stops accepting points until the next start.
    if (event.actionMasked == MotionEvent.ACTION_UP) {
      if (painting.finishCurrentChunk()) {
        requestRender()
      }
      touchActive = false
    }

    render()
  }

  override fun onWorldTransformationChanged(showState: EditorShowState) {
    super.onWorldTransformationChanged(showState)
  }

  override fun isRelativeToCrop(): Boolean {
    return false
  }

  private fun isReady(): Boolean {
    return true
  }

  private fun updateBuffers(): Boolean {
    // Returns false when the size is unchanged, so buffers are reallocated only on resize.
    if (lastWidth == imageRect.width() && lastHeight == imageRect.height()) return false
    lastWidth = imageRect.width()
    lastHeight = imageRect.height()

    val imageAspect = imageRect.width().toFloat() / imageRect.height()
    var width = imageRect.width()
    var height = imageRect.height()
    // Clamps to the GPU texture limit (capped at 4096) and keeps the aspect ratio, e.g. 8000x4000
    // with a limit of 4096 gives 4096x2048.
    if (width > GlTexture.maxTextureSize()) {
      width = GlTexture.maxTextureSize().coerceAtMost(4096)

      height = (width / imageAspect).roundToInt()
    }

    if (height > GlTexture.maxTextureSize()) {
      height = GlTexture.maxTextureSize().coerceAtMost(4096)
      width = (height * imageAspect).roundToInt()
    }

    val bufferRect = MultiRect.obtain(imageRect)
    bufferRect.scale(width.toFloat() / imageRect.width())
    val scaledRect = bufferRect.toRect()
    bufferRect.recycle()
    // Chunks are drawn in buffer space, which is the image rect scaled by the same factor as the
    // textures.
    relativeBufferContext = RelativeContext(scaledRect)

    // Both textures are created on the first call and resized in place after that.
    if (!::frameBufferTexture.isInitialized) {
      frameBufferTexture = GlFrameBufferTexture(width, height)
      frameBufferTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
      chunkBufferTexture = GlFrameBufferTexture(width, height)
      chunkBufferTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
    } else {
      frameBufferTexture.changeSize(width, height)
      chunkBufferTexture.changeSize(width, height)
    }
    return true
  }

  private val imageRect = RectCache.obtain(0, 0, 0, 0)

  private var paddingWidth = 0

  override fun setImageRect(rect: Rect) {
    // The relative context is rebuilt from the new rect before the cached rect is updated.
    relativeImageContext = RelativeContext(rect)
    this.imageRect.set(rect)
    render()
  }

  companion object {
    /**
     * Shared by all instances; every frame starts with this many points of drawing budget.
     */
    private var maxBudget = 5000
    private val permanentBuffer: TransformMatrix = TransformMatrix.permanent()
  }
}
