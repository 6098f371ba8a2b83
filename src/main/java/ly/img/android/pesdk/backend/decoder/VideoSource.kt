/*
 * Describes where a video comes from: a raw resource, an asset uri, another uri with optional
 * request headers, or nothing. createMediaExtractor and createMetadataRetriever each build a new
 * platform reader for the source on demand, and the caller must release it. The format of the
 * first video track is read once through its own extractor and kept in a lazy value, which is
 * parcelled along with the source fields. The companion converts between frame indices and
 * nanosecond times at a given frame rate.
 */
package ly.img.android.pesdk.backend.decoder

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.license.ApplicationHolder
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.LazyValueFactory
import ly.img.android.pesdk.utils.UriUtils
import support.MediaFormatUtils
import support.ParcelableUtils
import kotlin.math.ceil
import kotlin.math.floor

/**
 * [VideoSource] holds a resource, asset, file or [Uri] video source, or none ([SOURCE_TYPE.EMPTY]).
 */
open class VideoSource : Parcelable {

  /**
   * Set once by the constructors. EMPTY makes createMediaExtractor return null and leaves the
   * retriever without data.
   */
  internal var sourceType: SOURCE_TYPE

  @JvmField
  internal var resourceId: Int = 0

  @JvmField
  internal var uri: Uri? = null

  /**
   * Request headers for uri sources. They are always passed to the extractor, but to the retriever
   * only for non-content uris. Insertion order is the order they are parcelled in.
   */
  private val headers: MutableMap<String, String> = LinkedHashMap()

  /** Read once from the first video track; null if the source has none. */
  private val formatInfo: LazyValue<FormatInfo?> = LazyValueFactory.create {
    // The extractor is opened only for this read and is released even if parsing throws. An empty
    // source, or one without a video track, gives null.
    createMediaExtractor()?.let { extractor ->
      try {
        readFormatInfo(extractor)
      } finally {
        extractor.release()
      }
    }
  }

  private constructor(resourceId: Int) {
    // Resource id 0 is treated as no source.
    sourceType = if (resourceId == 0) SOURCE_TYPE.EMPTY else SOURCE_TYPE.RESOURCE
    this.resourceId = resourceId
  }

  private constructor(uri: Uri, headers: Map<String, String>? = null) {
    sourceType = when {
      // Uri.EMPTY marks no source. Asset uris are later opened through an asset file descriptor
      // instead of by uri.
      uri == Uri.EMPTY -> SOURCE_TYPE.EMPTY
      UriUtils.isAssetUri(uri) -> SOURCE_TYPE.ASSET
      else -> SOURCE_TYPE.URI
    }
    this.uri = uri
    if (headers != null) this.headers.putAll(headers)
  }

  /**
   * Reads in exactly the order writeToParcel writes: the type ordinal, resource id, uri, header
   * count and pairs, then the lazy format info. The type is stored as its ordinal, so the order of
   * SOURCE_TYPE must match between writer and reader.
   */
  protected constructor(parcel: Parcel) {
    sourceType = SOURCE_TYPE.values()[parcel.readInt()]
    resourceId = parcel.readInt()
    uri = UriUtils.fromParcelable(parcel.readParcelable<Uri>(Uri::class.java.classLoader!!))
    for (i in 0 until parcel.readInt()) {
      headers[parcel.readString()!!] = parcel.readString()!!
    }
    ParcelableUtils.readLazy(parcel, formatInfo, FormatInfo::class.java.classLoader!!)
  }

  /**
   * This order must match the parcel constructor.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(sourceType.ordinal)
    dest.writeInt(resourceId)
    dest.writeParcelable(UriUtils.toParcelable(uri), flags)
    dest.writeInt(headers.size)
    for ((key, value) in headers) {
      dest.writeString(key)
      dest.writeString(value)
    }
    ParcelableUtils.writeLazy(dest, formatInfo, flags)
  }

  override fun describeContents() = 0

  fun hasResourceId() = sourceType == SOURCE_TYPE.RESOURCE

  /**
   * @return a MediaExtractor with the first video track selected, or null if there is none.
   */
  fun createMediaExtractor(): MediaExtractor? {
    if (sourceType == SOURCE_TYPE.EMPTY) return null
    // The normalized uri replaces the stored one, so later calls, equals and hashCode all see the
    // normalized form.
    uri = uri?.let { UriUtils.normalize(it) }
    val extractor = MediaExtractor()
    try {
      when (sourceType) {
        SOURCE_TYPE.RESOURCE -> MediaFormatUtils.setExtractorDataSource(extractor, ApplicationHolder.resources.openRawResourceFd(resourceId))
        SOURCE_TYPE.ASSET -> UriUtils.openAssetFileDescriptor(uri!!)?.let { MediaFormatUtils.setExtractorDataSource(extractor, it) }
        else -> extractor.setDataSource(ApplicationHolder.context, uri!!, headers)
      }
      for (i in 0 until extractor.trackCount) {
        // Picks the first track whose mime type starts with video/, the same rule as
        // readFormatInfo, so the format info describes the selected track.
        if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true) {
          extractor.selectTrack(i)
          return extractor
        }
      }
    } catch (e: Exception) {
      // A failing data source or track query is only logged. Control falls through to release the
      // extractor and return null.
      e.printStackTrace()
    }
    extractor.release()
    return null
  }

  fun createMetadataRetriever(): MediaMetadataRetriever {
    val retriever = MediaMetadataRetriever()
    try {
      when (sourceType) {
        SOURCE_TYPE.RESOURCE -> MediaFormatUtils.setRetrieverDataSource(retriever, ApplicationHolder.resources.openRawResourceFd(resourceId))
        SOURCE_TYPE.ASSET -> UriUtils.openAssetFileDescriptor(uri!!)?.let { MediaFormatUtils.setRetrieverDataSource(retriever, it) }
        // The context-based setDataSource here takes no headers, so headers reach the retriever
        // only for non-content uris.
        SOURCE_TYPE.URI -> if (headers.isEmpty() || UriUtils.isContentUri(uri!!)) {
          retriever.setDataSource(ApplicationHolder.context, uri!!)
        } else {
          retriever.setDataSource(uri.toString(), headers)
        }
        // An empty source leaves the retriever without data, yet it is still returned, so callers
        // must expect its queries to fail.
        SOURCE_TYPE.EMPTY -> {}
      }
    } catch (e: Exception) {
      // Errors are only logged; the retriever is returned regardless, and the caller must release
      // it.
      e.printStackTrace()
    }
    return retriever
  }

  /** The format of the first video track, or null if there is none. */
  fun fetchFormatInfo(): FormatInfo? = formatInfo.get()

  /** The bit rate of the video track in bits per second, or -1 if unknown. */
  fun fetchBitrate(): Int {
    // A positive bit rate from the track format wins. A track stored without KEY_BIT_RATE (-1)
    // falls through to the container metadata.
    fetchFormatInfo()?.bitRate?.takeIf { it > 0 }?.let { return it }
    val retriever = createMetadataRetriever()
    return try {
      // Missing or non-numeric metadata gives -1.
      retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toIntOrNull() ?: -1
    } catch (e: Exception) {
      -1
    } finally {
      retriever.release()
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Headers and format info are not compared, so sources that differ only in headers are equal.
    return other is VideoSource && sourceType == other.sourceType && resourceId == other.resourceId && uri == other.uri
  }

  /**
   * Consistent with equals, since it hashes only fields that equals compares.
   */
  override fun hashCode(): Int = 31 * resourceId + (uri?.hashCode() ?: 0)

  override fun toString() = "VideoSource(type=$sourceType, resourceId=$resourceId, uri=$uri)"

  internal enum class SOURCE_TYPE {
    RESOURCE, ASSET, URI, EMPTY
  }

  /**
   * Video track format: [width] × [height] as stored, turned by [rotation] degrees for display
   * ([rotatedSize]), [frameRate] frames per second, [durationInNanoseconds] and [bitRate] (-1 if unknown).
   */
  class FormatInfo(
    val mimeType: String,
    val width: Int,
    val height: Int,
    val rotation: Int,
    val frameRate: Double,
    val durationInNanoseconds: Long,
    val bitRate: Int,
    val trackIndex: Int
  ) : Parcelable {

    val size: ImageSize
      get() = ImageSize(width, height)

    val rotatedSize: ImageSize
      get() = ImageSize(width, height, rotation)

    /**
     * Reads the fields in the order writeToParcel writes them; a null mime string throws.
     */
    constructor(parcel: Parcel) : this(
      parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.readInt(),
      parcel.readDouble(), parcel.readLong(), parcel.readInt(), parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeString(mimeType)
      dest.writeInt(width)
      dest.writeInt(height)
      dest.writeInt(rotation)
      dest.writeDouble(frameRate)
      dest.writeLong(durationInNanoseconds)
      dest.writeInt(bitRate)
      dest.writeInt(trackIndex)
    }

    override fun describeContents() = 0

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<FormatInfo> = object : Parcelable.Creator<FormatInfo> {
        override fun createFromParcel(source: Parcel) = FormatInfo(source)
        override fun newArray(size: Int) = arrayOfNulls<FormatInfo>(size)
      }
    }
  }

  companion object {
    /**
     * Used when the track has no frame rate key, or a value of zero or below.
     */
    private const val DEFAULT_FRAME_RATE = 30.0

    @JvmField
    val CREATOR: Parcelable.Creator<VideoSource> = object : Parcelable.Creator<VideoSource> {
      override fun createFromParcel(source: Parcel) = VideoSource(source)
      override fun newArray(size: Int) = arrayOfNulls<VideoSource>(size)
    }

    /**
     * The headers are copied into the source's own map; Uri.EMPTY yields an empty source.
     */
    @JvmStatic
    @JvmOverloads
    fun create(uri: Uri, headers: Map<String, String>? = null) = VideoSource(uri, headers)

    /**
     * Resource id 0 yields an empty source.
     */
    @JvmStatic
    fun create(resourceId: Int) = VideoSource(resourceId)

    /** The format of the first video track of the extractor, or null if there is none. */
    @JvmStatic
    fun readFormatInfo(extractor: MediaExtractor): FormatInfo? {
      // Only the first video track counts; audio and other tracks are skipped.
      for (i in 0 until extractor.trackCount) {
        val format = extractor.getTrackFormat(i)
        val mime = format.getString(MediaFormat.KEY_MIME)
        if (mime != null && mime.startsWith("video/")) {
          return parseFormatInfo(format, i)
        }
      }
      return null
    }

    @JvmStatic
    fun parseFormatInfo(format: MediaFormat, track: Int): FormatInfo {
      val frameRate = if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
        // The container stores the frame rate as integer or as float.
        try {
          format.getInteger(MediaFormat.KEY_FRAME_RATE).toDouble()
        } catch (e: ClassCastException) {
          format.getFloat(MediaFormat.KEY_FRAME_RATE).toDouble()
        }
      } else DEFAULT_FRAME_RATE
      return FormatInfo(
        mimeType = MediaFormatUtils.getStringOrDefault(format, MediaFormat.KEY_MIME, "UNKNOWN"),
        width = MediaFormatUtils.getIntOrDefault(format, MediaFormat.KEY_WIDTH, 0),
        height = MediaFormatUtils.getIntOrDefault(format, MediaFormat.KEY_HEIGHT, 0),
        rotation = MediaFormatUtils.getIntOrDefault(format, MediaFormat.KEY_ROTATION, 0),
        frameRate = frameRate.takeIf { it > 0 } ?: DEFAULT_FRAME_RATE,
        durationInNanoseconds = MediaFormatUtils.getLongOrDefault(format, MediaFormat.KEY_DURATION, 0L) * 1000L,
        bitRate = MediaFormatUtils.getIntOrDefault(format, MediaFormat.KEY_BIT_RATE, -1),
        trackIndex = track
      )
    }

    /** The start time in nanoseconds of frame [frame] (the first nanosecond at or after it). */
    @JvmStatic
    fun framesDurationInNano(frame: Long, frameRate: Double): Long = ceil(frame * 1_000_000_000.0 / frameRate).toLong()

    /**
     * The value is widened to Long before multiplying. Rounding up makes durationInNanoToFrame
     * return the same frame: frame 1 at 30 fps gives ceil(33_333_333.3) = 33_333_334 ns, and
     * 33_333_334 × 30 / 1e9 = 1.00000002 floors back to 1.
     */
    @JvmStatic
    fun framesDurationInNano(frame: Int, frameRate: Double): Long = framesDurationInNano(frame.toLong(), frameRate)

    /** The index of the frame shown at [durationInNanoseconds]. */
    @JvmStatic
    fun durationInNanoToFrame(durationInNanoseconds: Long, frameRate: Double): Int = floor(durationInNanoseconds * frameRate / 1_000_000_000.0).toInt()

    /** [durationInNanoseconds] moved back to the start of its frame. */
    @JvmStatic
    fun durationSnapToFrame(durationInNanoseconds: Long, frameRate: Double): Long =
      framesDurationInNano(durationInNanoToFrame(durationInNanoseconds, frameRate), frameRate)
  }
}
