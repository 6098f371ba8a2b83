package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.RectF
import android.opengl.GLES20
import ly.img.android.pesdk.backend.decoder.ImageSource
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The editor's source image on the GPU. A preview of the whole image (at most [PREVIEW_SIZE] on
 * its long side) is decoded in the background after [setSource]; previews draw from it. Full
 * quality draws (export) decode the requested region at the target's resolution. Image
 * coordinates are the source's pixels.
 */
open class SourceTileTexture : GlTexture(GLES20.GL_TEXTURE_2D), GlLoadableTexture {

  private val previewTexture = GlImageTexture().apply { setFilter(GLES20.GL_LINEAR) }
  private val tileTexture = GlImageTexture().apply { setFilter(GLES20.GL_LINEAR) }
  private var onChange: (() -> Unit)? = null

  @Volatile
  private var source: ImageSource? = null

  @Volatile
  private var previewReady = false

  @Volatile
  private var exportReady = false

  @Volatile
  private var loading = false

  /** True when the current source can be drawn: its preview is decoded, or it is set for export. */
  override val isLoaded: Boolean
    get() = previewReady || exportReady

  /** [listener] is called (on the loading thread) when the source finished loading. */
  fun setOnChangeListener(listener: () -> Unit) {
    onChange = listener
  }

  /** Starts loading [source]; [forExport] makes it ready for full quality draws without a preview. */
  fun setSource(source: ImageSource, forExport: Boolean) {
    if (source != this.source) {
      this.source = source
      previewReady = false
      exportReady = false
      // A load of the former source still running is not waited for: it drops its bitmap.
      loading = false
      val size = source.getSize()
      width = size.width
      height = size.height
    }
    if (forExport) {
      exportReady = true
      onChange?.invoke()
    } else if (!previewReady && !loading) {
      loading = true
      Thread({ loadPreview(source) }, "SourceTileLoader").start()
    }
  }

  private fun loadPreview(source: ImageSource) {
    try {
      val scale = PREVIEW_SIZE.toFloat() / max(max(width, height), 1)
      val bitmap: Bitmap? = if (scale < 1f) {
        source.getBitmap((width * scale).roundToInt().coerceAtLeast(1), (height * scale).roundToInt().coerceAtLeast(1), true)
      } else {
        source.getBitmap()
      }
      if (bitmap != null && source == this.source) {
        previewTexture.postBitmap(bitmap)
        previewReady = true
        onChange?.invoke()
      }
    } finally {
      if (source == this.source) loading = false
    }
  }

  /**
   * Draws the part [region] (image coordinates) of the source into [target], filling it; false
   * when nothing could be drawn yet.
   */
  fun draw(region: RectF, target: GlFrameBufferTexture, fullQuality: Boolean): Boolean {
    val source = source ?: return false
    if (!fullQuality) {
      if (!previewReady) return false
      target.draw(previewTexture, region, width, height)
      return true
    }
    // Scale the image so that the region gets the target's resolution.
    val scale = target.width / max(region.width(), 1f)
    val bounds = RectF(0f, 0f, width * scale, height * scale)
    val scaledRegion = RectF(region.left * scale, region.top * scale, region.right * scale, region.bottom * scale)
    val tile = source.getBitmap(bounds, scaledRegion) ?: return false
    tileTexture.setBitmap(tile)
    target.draw(tileTexture, RectF(0f, 0f, tile.width.toFloat(), tile.height.toFloat()), tile.width, tile.height)
    return true
  }

  override fun onRebound() {
    super.onRebound()
    // The preview bitmap went with the old context: decode it again.
    if (previewReady) {
      previewReady = false
      source?.let { setSource(it, false) }
    }
  }

  override fun onRelease() {
    previewTexture.releaseGlContext()
    tileTexture.releaseGlContext()
    super.onRelease()
  }

  companion object {
    /** The long side of the preview. */
    const val PREVIEW_SIZE = 2048
  }
}
