/*
 * Draws the image composed so far a second time through a blend program, together with an overlay
 * bitmap that is sized to the crop in output pixels. onDrawLayer works out that size on each frame
 * and loads a new bitmap from the overlay asset only when overlayDirty is set or a larger size is
 * needed. refreshOverlay sets overlayDirty and re-renders, while refreshBlending only re-renders,
 * because the blend mode and intensity are read on every draw. glSetup must run before the first
 * draw, since it creates the shape, program and texture.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramOverlayBlend
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.base.MaskedGlLayer
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import render.RenderRequest
import kotlin.math.roundToInt

/**
 * Blends the overlay of [OverlaySettings] over the image: the layer gets the image composed so
 * far as a texture and draws it again with the overlay, which covers the crop (keeping its aspect),
 * blended by the settings' blend mode and intensity.
 */
class OverlayLayer(stateHandler: StateHandler, private val settings: OverlaySettings) : MaskedGlLayer(stateHandler), OverlayStateTarget {

  private val transformSettings: TransformSettings by lazy {
    this.stateHandler.getOrCreate(TransformSettings::class.java)
  }

  private lateinit var shape: GlRect
  private lateinit var program: GlProgramOverlayBlend
  private lateinit var overlayTexture: GlImageTexture
  /**
   * Size of the bitmap last loaded into overlayTexture, or 0 while none has loaded, in which case
   * onDrawLayer draws nothing.
   */
  private var overlayWidth = 0
  private var overlayHeight = 0

  /**
   * refreshOverlay sets this flag and onDrawLayer clears it; volatile makes the write visible
   * across threads.
   */
  @Volatile
  private var overlayDirty = true

  override fun glSetup(): Boolean {
    super.glSetup()
    shape = GlRect(false)
    program = GlProgramOverlayBlend()
    overlayTexture = GlImageTexture()
    overlayTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
    // The texture was just created empty, so the next draw must load the bitmap again.
    overlayDirty = true
    return true
  }

  override fun isDrawable(): Boolean = settings.getOverlayAsset() != OverlayAsset.NONE

  override fun refreshOverlay() {
    overlayDirty = true
    render()
  }

  override fun refreshBlending() {
    render()
  }

  override fun onDrawLayer(requested: RenderRequest, texture: GlTexture?) {
    if (texture == null || !isDrawable()) return
    val region = requested.region
    val crop = transformSettings.getCropRectInTransformation(requested.transformation)
    // Output pixels per region unit, where coerceAtLeast guards a zero-width region. For example,
    // a 1000 px wide request over a region 2000 wide gives 0.5, so a 1600x1200 crop asks for an
    // 800x600 bitmap.
    val scale = requested.width / region.width().coerceAtLeast(1f)
    val maxSize = GlTexture.maxTextureSize()
    // Clamped to at least 1 and at most the GL texture limit.
    val width = (crop.width() * scale).roundToInt().coerceIn(1, maxSize)
    val height = (crop.height() * scale).roundToInt().coerceIn(1, maxSize)

    // A smaller request reuses the larger bitmap already loaded, which linear filtering scales
    // down.
    if (overlayDirty || width > overlayWidth || height > overlayHeight) {
      // Cleared before loading, so a null bitmap keeps the old texture and size and is retried
      // only after a refresh or a larger request.
      overlayDirty = false
      settings.getOverlayAsset().overlaySource.getBitmap(width, height, true)?.let {
        overlayTexture.setBitmap(it)
        overlayWidth = it.width
        overlayHeight = it.height
      }
    }
    if (overlayWidth <= 0 || overlayHeight <= 0) {
      crop.recycle()
      return
    }

    // The overlay covers the crop with its own aspect, centred on it.
    val aspect = overlayWidth.toFloat() / overlayHeight
    // Cover fit: an overlay wider than the crop matches the crop's height and overflows sideways,
    // otherwise it matches the width. A 2:1 overlay on an 800x600 crop gives 1200x600, which
    // reaches 200 past each side.
    val coverWidth = if (aspect > crop.width() / crop.height()) crop.height() * aspect else crop.width()
    val coverHeight = coverWidth / aspect
    val overlayRect = RectF(
      crop.centerX() - coverWidth / 2, crop.centerY() - coverHeight / 2,
      crop.centerX() + coverWidth / 2, crop.centerY() + coverHeight / 2
    )
    // The crop comes from a pool, so it is given back here and also on the early return above.
    crop.recycle()

    shape.setTextureRect(region, null, overlayRect)
    // The program is enabled before its textures and uniforms are set, and the shape is disabled
    // after drawing.
    shape.enable(program)
    program.setImage(texture)
    program.setOverlay(overlayTexture)
    program.setBlendMode(settings.getBlendMode())
    program.setIntensity(settings.getIntensity())
    shape.draw()
    shape.disable()
  }

  /** The overlay follows the crop of [TransformSettings], not the image rect. */
  override fun setImageRect(rect: Rect) {}

  override fun isRelativeToCrop() = false
}
