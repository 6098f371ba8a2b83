package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import frame.FrameRenderer
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.StickerProgram
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.frame.CustomPatchFrameRenderer
import ly.img.android.pesdk.backend.layer.base.GlDrawLayer
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.RenderRequest
import kotlin.math.roundToInt

/**
 * Draws the frame of [FrameSettings] around the crop: the frame is painted on the CPU (a patch
 * frame by [CustomPatchFrameRenderer], an image frame by [FrameRenderer]) at the size the crop has
 * in the request, and that picture is drawn over the crop with the frame's opacity, in the
 * preview and in the export alike. [CropFrameCallTable] calls [updateFrame] when the picture must
 * be painted again and [updateDrawing] when it only has to be drawn again.
 */
class CropFrameLayer(stateHandler: StateHandler, private val settings: FrameSettings) : GlDrawLayer(stateHandler) {

  private val transformSettings: TransformSettings by lazy {
    this.stateHandler.getOrCreate(TransformSettings::class.java)
  }

  private lateinit var frameTexture: GlCanvasTexture
  private lateinit var shape: GlRect
  private lateinit var program: StickerProgram
  private val paint = Paint().apply {
    isAntiAlias = true
    isFilterBitmap = true
  }

  @Volatile
  private var frameDirty = true

  override fun glSetup(): Boolean {
    frameTexture = GlCanvasTexture()
    shape = GlRect(false)
    program = StickerProgram()
    frameDirty = true
    return true
  }

  /** The frame, its scale or the crop changed: the frame is painted again. */
  fun updateFrame() {
    frameDirty = true
    render()
  }

  /** The opacity or the crop's place changed: the frame is drawn again. */
  fun updateDrawing() {
    render()
  }

  override fun shouldDrawLayer() = !settings.frameAsset.isEmpty()

  override fun onDrawLayer(requested: RenderRequest) {
    val crop = transformSettings.getCropRectInTransformation(requested.transformation)
    val region = requested.region
    val scale = requested.width / region.width().coerceAtLeast(1f)
    val maxSize = GlTexture.maxTextureSize()
    val width = (crop.width() * scale).roundToInt().coerceIn(1, maxSize)
    val height = (crop.height() * scale).roundToInt().coerceIn(1, maxSize)

    if (frameDirty || width != frameTexture.width || height != frameTexture.height) {
      frameDirty = false
      frameTexture.setSize(width, height)
      frameTexture.lockCanvas()?.let { drawFrame(it, width, height) }
      frameTexture.unlockCanvas()
    }

    shape.setShape(crop, null, region)
    crop.recycle()
    shape.enable(program)
    program.setTexture(frameTexture)
    program.setMaskMode(0)
    program.setColorFilter(false)
    program.setColorFilter(Color.TRANSPARENT)
    program.setOpacity(settings.frameOpacity)
    shape.draw()
    shape.disable()
  }

  /** Paints the frame of the settings into a canvas of the given size. */
  internal fun drawFrame(canvas: Canvas, width: Int, height: Int) {
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    val frame = settings.frameAsset
    val bounds = Rect(0, 0, width, height)
    val visible = RectF(bounds)
    val patch = frame.getCustomPatch()
    if (patch != null) {
      CustomPatchFrameRenderer(patch).draw(canvas, bounds, visible, settings.frameScale, paint)
    } else {
      FrameRenderer(frame).draw(canvas, bounds, visible, settings.frameOpacity, paint)
    }
  }

  /** The frame follows the crop of [TransformSettings], not the image rect. */
  override fun setImageRect(rect: Rect) {}

  override fun isRelativeToCrop() = false
}
