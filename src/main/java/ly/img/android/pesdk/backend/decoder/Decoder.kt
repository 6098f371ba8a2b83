package ly.img.android.pesdk.backend.decoder

import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import app.license.AppContextHolder
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.URL
import kotlin.math.max
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.constant.DrawableState

/**
 * Base of the image decoders: a decoder reads one source (a resource, a uri or a drawing class) and
 * gives its size, a drawable and bitmaps of the whole image or of a part of it.
 */
abstract class Decoder {

  enum class SourceType { RESOURCE, URI, NONE }

  @JvmField
  protected val sourceType: SourceType

  @JvmField
  protected val resourceId: Int

  private val resources: Resources?
  private val uri: Uri?
  private var cachedSize: ImageSize? = null

  constructor() {
    sourceType = SourceType.NONE
    resourceId = 0
    resources = null
    uri = null
  }

  constructor(resources: Resources?, resourceId: Int) {
    sourceType = if (resourceId == 0) SourceType.NONE else SourceType.RESOURCE
    this.resourceId = resourceId
    this.resources = resources
    uri = null
  }

  constructor(resources: Resources?, uri: Uri) {
    sourceType = SourceType.URI
    resourceId = 0
    this.resources = resources
    this.uri = uri
  }

  fun getResources(): Resources = resources ?: AppContextHolder.getAppResources()

  /** The uri of the source; a resource is given as its android.resource uri. */
  open fun getUri(): Uri? = when (sourceType) {
    SourceType.RESOURCE -> resourceToUri(getResources(), resourceId)
    SourceType.URI -> uri
    SourceType.NONE -> null
  }

  @Throws(FileNotFoundException::class)
  open fun getInputStream(): InputStream = when (sourceType) {
    SourceType.RESOURCE -> try {
      getResources().openRawResource(resourceId)
    } catch (e: Resources.NotFoundException) {
      throw FileNotFoundException("resource $resourceId")
    }
    SourceType.URI -> getInputStream(uri)
    SourceType.NONE -> throw FileNotFoundException("no source")
  }

  protected abstract fun decodeSize(): ImageSize

  /** The native size of the image, decoded once. */
  val size: ImageSize
    @Synchronized get() = cachedSize ?: decodeSize().also { cachedSize = it }

  @Synchronized
  fun invalidateSize() {
    cachedSize = null
  }

  abstract fun getDrawable(): Drawable?

  /**
   * The whole image, fitted into [width]x[height]. With [previewMode] a decoder may return a bitmap up
   * to twice as large as asked (the next cheap sample size), else it is scaled to fit exactly.
   */
  abstract fun getBitmap(width: Int, height: Int, previewMode: Boolean, state: DrawableState?): Bitmap?

  /** The part [region] of the image, when the whole image is laid into [bounds]. */
  abstract fun getBitmap(bounds: RectF, region: RectF): Bitmap?

  /** The part [slice] (in image pixels) of the image, sampled down by [scale]. */
  abstract fun getBitmap(slice: MultiRect, scale: Int): Bitmap?

  open fun isVector() = false

  open fun isStateful() = false

  open fun getStateList(): Array<DrawableState>? = null

  open fun getRotation() = 0

  open fun fixExifRotation() {}

  open fun recycle() {}

  /**
   * The factor by which the native size must be divided to fit inside [width]x[height]; at least 1
   * unless [canUpscale].
   */
  fun calculateExactSample(width: Float, height: Float, canUpscale: Boolean = false): Float {
    if (width <= 0f || height <= 0f || size.isEmpty) return 1f
    val sample = max(size.width / width, size.height / height)
    return if (canUpscale) sample else sample.coerceAtLeast(1f)
  }

  fun calculateExactSample(width: Int, height: Int, canUpscale: Boolean = false) =
    calculateExactSample(width.toFloat(), height.toFloat(), canUpscale)

  /** The largest power of two not above the exact sample, as BitmapFactory takes it. */
  fun calculateInSampleSize(width: Int, height: Int): Int {
    val sample = calculateExactSample(width, height)
    var inSample = 1
    while (inSample * 2 <= sample) inSample *= 2
    return inSample
  }

  /** The slice of the image (in image pixels) that [region] covers when the image is laid into [bounds]. */
  protected fun imageSliceOf(bounds: RectF, region: RectF): MultiRect {
    val sample = calculateExactSample(bounds.width(), bounds.height(), canUpscale = true)
    val slice = MultiRect.obtain(region)
    slice.offset(-bounds.left, -bounds.top)
    slice.scale(sample)
    return slice
  }

  companion object {
    @JvmField
    val RESOURCE = SourceType.RESOURCE

    @JvmField
    val URI = SourceType.URI

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun getInputStream(uri: Uri?): InputStream {
      if (uri == null) throw FileNotFoundException("no uri")
      val path = uri.path
      return when {
        uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE ->
          if (path != null && path.startsWith("/android_asset/")) {
            AppContextHolder.getAppContext().assets.open(path.removePrefix("/android_asset/"))
          } else {
            FileInputStream(path ?: throw FileNotFoundException(uri.toString()))
          }
        uri.scheme == "http" || uri.scheme == "https" -> URL(uri.toString()).openStream()
        else -> AppContextHolder.getAppContext().contentResolver.openInputStream(uri)
          ?: throw FileNotFoundException(uri.toString())
      }
    }

    @JvmStatic
    fun resourceToUri(resources: Resources, resourceId: Int): Uri = Uri.Builder()
      .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
      .authority(resources.getResourcePackageName(resourceId))
      .appendPath(resources.getResourceTypeName(resourceId))
      .appendPath(resources.getResourceEntryName(resourceId))
      .build()

    /**
     * Cuts [bounds] (in image pixels) out of a bitmap that was decoded whole with the sample [scale];
     * without bounds the bitmap is returned as it is.
     */
    @JvmStatic
    fun fallbackCrop(bitmap: Bitmap?, bounds: MultiRect?, scale: Int): Bitmap? {
      if (bitmap == null || bounds == null) return bitmap
      val left = (bounds.left / scale).roundToInt().coerceIn(0, bitmap.width - 1)
      val top = (bounds.top / scale).roundToInt().coerceIn(0, bitmap.height - 1)
      val width = (bounds.width() / scale).roundToInt().coerceIn(1, bitmap.width - left)
      val height = (bounds.height() / scale).roundToInt().coerceIn(1, bitmap.height - top)
      if (left == 0 && top == 0 && width == bitmap.width && height == bitmap.height) return bitmap
      return Bitmap.createBitmap(bitmap, left, top, width, height)
    }
  }
}
