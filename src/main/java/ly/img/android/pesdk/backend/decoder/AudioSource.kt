package ly.img.android.pesdk.backend.decoder

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioFormat
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.license.ApplicationHolder
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioSourceReader
import ly.img.android.pesdk.utils.DurationConverter
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.LazyValueFactory
import ly.img.android.pesdk.utils.MediaUtils
import ly.img.android.pesdk.utils.UriUtils
import support.MediaFormatUtils
import support.ParcelableUtils
import java.io.File
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit

/**
 * [AudioSource] holds an asset, resource, file or [Uri] audio source.
 */
open class AudioSource : Parcelable {
  private var cachedUri: Uri? = null

    /**
     * @return true if the audio decoder find an audio track of the source
     */
  private var hasAudioTrack: Boolean? = null
  /**
   * Tell if this is a valid audio source.
   * This checks if there is a audio decoder track.
   */
  private var validContainer: Boolean? = null
  /**
   * Insertion order is kept, so headers are parcelled and restored in the same order.
   */
  private val headers: MutableMap<String, String> = LinkedHashMap()

  /**
   * The retriever is released even when extraction throws. A missing title becomes "", while a
   * missing artist or cover stays null.
   */
  private val metadata: LazyValue<Metadata> = LazyValueFactory.create {
    val retriever = createMetadataRetriever()
    try {
      Metadata(
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
        retriever.embeddedPicture?.let { BitmapFactory.decodeByteArray(it, 0, it.size) },
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) ?: ""
      )
    } finally {
      retriever.release()
    }
  }

  /**
   * Opens a separate extractor and always releases it. The value is null when no audio track
   * exists.
   */
  private val audioFormatInfo: LazyValue<FormatInfo?> = LazyValueFactory.create {
    createMediaExtractor()?.let { extractor ->
      try {
        readFormatInfoFromHeader(extractor)
      } finally {
        extractor.release()
      }
    }
  }

  internal lateinit var sourceType: SOURCE_TYPE

  @JvmField
  internal var resourceId: Int = 0

  @JvmField
  internal var uri: Uri? = null

  /**
   * Create a [AudioSource] to loading the given
   * [MediaExtractor] data source.
   *
   * For available sources see [setDataSource]
   *
   * @param resourceId that refing to an asset, resource.
   */
  private constructor(resourceId: Int) {
    // A resource id of 0 marks the source as NONE.
    sourceType = if (resourceId == 0) SOURCE_TYPE.NONE else SOURCE_TYPE.RESOURCE
    this.resourceId = resourceId
  }

  /**
   * Create a [AudioSource] to loading the given
   * [MediaExtractor] data source.
   *
   * For available sources see [setDataSource]
   *
   * @param uri that refing to a file or resource.
   */
  private constructor(uri: Uri, headers: Map<String, String>? = null) {
    // Asset URIs are opened through an asset file descriptor. All other URIs go through the
    // extractor with headers.
    sourceType = if (UriUtils.isAssetUri(uri)) SOURCE_TYPE.ASSET else SOURCE_TYPE.URI
    this.uri = uri
    if (headers != null) this.headers.putAll(headers)
  }

  protected constructor(parcel: Parcel) {
    // Reads must follow the exact order of writeToParcel. sourceType travels as its ordinal, so
    // reordering SOURCE_TYPE breaks stored parcels.
    sourceType = SOURCE_TYPE.values()[parcel.readInt()]
    resourceId = parcel.readInt()
    uri = UriUtils.fromParcelable(parcel.readParcelable<Uri>(Uri::class.java.classLoader!!))
    val headerCount = parcel.readInt()
    for (i in 0 until headerCount) {
      val key = parcel.readString()!!
      val value = parcel.readString()!!
      headers[key] = value
    }
    // Restores the cached format info, so a restored source need not reopen its media.
    ParcelableUtils.readLazy(parcel, audioFormatInfo, FormatInfo::class.java.classLoader!!)
  }

  /**
   * Writes the [AudioSource] to a parcel.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(sourceType.ordinal)
    dest.writeInt(resourceId)
    dest.writeParcelable(UriUtils.toParcelable(uri), flags)
    // The header count is written before the pairs, so the reader knows how many to read.
    dest.writeInt(headers.size)
    for ((key, value) in headers) {
      dest.writeString(key)
      dest.writeString(value)
    }
    ParcelableUtils.writeLazy(dest, audioFormatInfo, flags)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * @return returns if this instance holds a resource id.
   * If this is true the [.resourceId] is availble
   */
  fun hasResourceId(): Boolean {
    return sourceType == SOURCE_TYPE.RESOURCE
  }

  /**
   * This will hold a content or asset [Uri] in cache, if there where a currently
   * saved one.
   *
   * @param stateHandler For accessing the uri caching.
   */
  fun cacheUriIfNeeded(stateHandler: StateHandler) {
    // Replaces uri with the cached one. A null uri stays null.
    uri = uri?.let { MediaUtils.cacheUri(stateHandler, it) }
  }

  /**
   * Initialize the [MediaExtractor] with the given data source.
   *
   * @return a full initialized MediaExtractor
   * @see MediaExtractor.setDataSource
   */
  fun createMediaExtractor(): MediaExtractor? {
    // Normalizing rewrites the stored uri field, so equals and hashCode see the normalized form
    // from here on.
    uri = uri?.let { UriUtils.normalize(it) }

    // A source that earlier showed no audio track is not opened again. NONE sources are exempt
    // from this shortcut.
    if (hasAudioTrack == false && sourceType != SOURCE_TYPE.NONE) {
      return null
    }

    val extractor = MediaExtractor()
    var found = false

    try {
      when (sourceType) {
        AudioSource.SOURCE_TYPE.RESOURCE -> MediaFormatUtils.setExtractorDataSource(extractor, resources.openRawResourceFd(resourceId))
        AudioSource.SOURCE_TYPE.ASSET -> uri?.let { UriUtils.openAssetFileDescriptor(it) }?.let {
          MediaFormatUtils.setExtractorDataSource(extractor, it)
        }
        // Uri.EMPTY leaves the extractor without a data source, and the track scan below is
        // skipped for it.
        AudioSource.SOURCE_TYPE.URI -> if (uri != Uri.EMPTY) extractor.setDataSource(ApplicationHolder.context, uri!!, headers)
        else -> throw RuntimeException("Invalid SOURCE_TYPE. Should not happen")
      }

      // we check shortly here if the audio extractor has an valid audio track file.
      if (uri != Uri.EMPTY) {
        for (i in 0 until extractor.trackCount) {
          val mediaFormat = extractor.getTrackFormat(i)
          val mime = mediaFormat.getString(MediaFormat.KEY_MIME)
          // Only the first audio track is selected. Its format is stored in audioFormatInfo so
          // that later calls to fetchFormatInfo skip a second probe.
          if (mime != null && mime.startsWith("audio/")) {
            extractor.selectTrack(i)
            audioFormatInfo.set(parseFormatInfo(mediaFormat, i))
            found = true
            break
          }
        }
      }
      // This is reached once the data source opened, even if no audio track was found.
      // validContainer therefore means "container opened", not "has audio".
      validContainer = true
    } catch (e: Exception) {
      // The flag is recorded before the exception goes on to the caller.
      validContainer = false
      extractor.release()
      throw e
    }

    // The caller owns the returned extractor and must release it. When there is no audio track, it
    // is released here and null is returned.
    if (found) {
      hasAudioTrack = true
      return extractor
    }

    hasAudioTrack = false
    extractor.release()
    return null
  }

  /**
   * Initialize the [MediaMetadataRetriever] with the given data source.
   *
   * @return a full initialized MediaMetadataRetriever
   * @see MediaMetadataRetriever.setDataSource
   */
  fun createMetadataRetriever(): MediaMetadataRetriever {
    val retriever = MediaMetadataRetriever()
    uri = uri?.let { UriUtils.normalize(it) }
    var succeed = false
    try {
      when (sourceType) {
        AudioSource.SOURCE_TYPE.RESOURCE -> MediaFormatUtils.setRetrieverDataSource(retriever, resources.openRawResourceFd(resourceId))
        AudioSource.SOURCE_TYPE.ASSET -> uri?.let { UriUtils.openAssetFileDescriptor(it) }?.let {
          MediaFormatUtils.setRetrieverDataSource(retriever, it)
        }
        // Content uris need the context form; the string form is kept for sources with headers.
        AudioSource.SOURCE_TYPE.URI -> if (uri != null && (UriUtils.isContentUri(uri!!) || headers.isEmpty())) {
          retriever.setDataSource(ApplicationHolder.context, uri!!)
        } else {
          retriever.setDataSource(uri?.toString(), headers)
        }
        else -> {}
      }
      succeed = true
    } catch (e: Exception) {
      e.printStackTrace()
    }

    // Failures are only logged. The retriever is returned either way and the caller must release
    // it.
    validContainer = succeed
    return retriever
  }

  /**
   * Create a pcm audio data for this audio source.
   *
   * @return the AudioSourceReader for this audio source
   */
  fun createPCMAudioData(): AudioSourceReader {
    return AudioSourceReader(this)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Equality uses only resourceId and uri. Headers and sourceType are ignored, and hashCode
    // matches this.
    return other is AudioSource && resourceId == other.resourceId && uri == other.uri
  }

  override fun hashCode(): Int {
    var result = resourceId
    result = 31 * result + (uri?.hashCode() ?: 0)
    return result
  }

  /**
   * Fetch the AudioFormat information from the underlying MediaExtractor.
   *
   * @return the [FormatInfo] of the source
   */
  fun fetchFormatInfo(): FormatInfo? {
    return audioFormatInfo.get()
  }

  /**
   * Fetch the current metadata from the underlying source.
   *
   * @return a copy of the metadata
   */
  fun fetchMetadata(): Metadata {
    return metadata.get()
  }

  /**
   * Tell if this is a valid audio source.
   * This checks if there is a audio decoder track.
   *
   * @return true if this is a valid media file.
   */
  fun isValidMediaFile(): Boolean {
    // Before any probe, a source without an audio track yields false here even when its container
    // opened, because no extractor comes back. Exceptions from createMediaExtractor reach the
    // caller.
    var v = validContainer
    if (v == null) {
      val medex = this.createMediaExtractor()
      if (medex != null) {
        try {
          v = this.validContainer
        } finally {
          medex.release()
        }
      } else {
        v = null
      }
    }
    return v == true
  }

  /**
   * @return true if the audio decoder find an audio track of the source
   */
  fun hasAudio(): Boolean {
    // The probe only runs to fill hasAudioTrack. The extractor is released at once.
    var av = hasAudioTrack
    if (av == null) {
      // init them but close them as soon as possible
      val ame = createMediaExtractor()
      if (ame != null) {
        av = try {
          hasAudioTrack
        } finally {
          ame.release()
        }
      }
    }
    return av == true
  }

  internal enum class SOURCE_TYPE {
    RESOURCE, ASSET, URI, NONE
  }

  /**
   * Audio format information
   *
   * @property bitRate        the bit rate
   * @property mimeType       the mime type (in short form e.g "3gp" or full "video/3gp");
   * @property sampleRate     audio samples per second e.g. 44100 for 44.1kHz
   * @property bufferSize     the size of the buffer needed to transfer samples to. The size is given in number of bytes
   * @property trackIndex     the track index
   * @property channelCount   see [MediaFormat.KEY_CHANNEL_COUNT]
   * @property channelMode    the channel mode e.g. [AudioFormat.CHANNEL_OUT_MONO] (1 chanel),
   * [AudioFormat.CHANNEL_OUT_STEREO] (2 channels)
   */
  class FormatInfo : Parcelable {
    val bitRate: Int
    val mimeType: String
    val sampleRate: Int
    val bufferSize: Int
    val trackIndex: Int
    val channelCount: Int
    val durationInMicroseconds: Long
    val channelMode: Int
    /**
     * The durationInSeconds in seconds
     */
    val durationInSeconds: Int
    /**
     * @return the [durationInMicroseconds] as duration in nanoseconds
     */
    val durationInNanoseconds: Long
    val native: MediaFormat

    /**
     * Create and AudioFormat [FormatInfo] instance.
     *
     * @param bitRate         in bits per second.
     * @param mimeType        mime type from media format
     * @param sampleRate      audio samples per second e.g. 44100 for 44.1kHz
     * @param bufferSize      the size of the buffer needed to transfer samples to. The size is given in number of bytes
     * @param channelMask     the channel masking of the audio (MONO, STEREO...)
     * @param channelCount    the number of channels this track has
     * @param durationUs         the duration in microseconds
     * @param format the [MediaFormat] or null to generate a new one with there given parameter
     */
    @SuppressLint("InlinedApi")
    constructor(bitRate: Int,
                mimeType: String,
                sampleRate: Int,
                bufferSize: Int,
                trackIndex: Int,
                channelMask: Int?,
                channelCount: Int,
                durationUs: Long,
                format: MediaFormat?) {

      this.bitRate = bitRate
      this.mimeType = mimeType
      this.sampleRate = sampleRate
      this.bufferSize = bufferSize
      this.trackIndex = trackIndex
      this.channelCount = channelCount
      this.durationInMicroseconds = durationUs
      // An explicit mask wins. Without one, the mask is derived from the channel count, for
      // example 3 channels give stereo plus front center. Counts outside 1 to 8 fall back to
      // CHANNEL_OUT_DEFAULT.
      this.channelMode = when {
        channelMask == null -> when (channelCount) {
          6 -> AudioFormat.CHANNEL_OUT_5POINT1
          7 -> AudioFormat.CHANNEL_OUT_5POINT1 or AudioFormat.CHANNEL_OUT_BACK_CENTER
          8 -> CHANNEL_OUT_7POINT1_SURROUND
          1 -> AudioFormat.CHANNEL_OUT_MONO
          2 -> AudioFormat.CHANNEL_OUT_STEREO
          3 -> AudioFormat.CHANNEL_OUT_STEREO or AudioFormat.CHANNEL_OUT_FRONT_CENTER
          4 -> AudioFormat.CHANNEL_OUT_QUAD
          5 -> AudioFormat.CHANNEL_OUT_QUAD or AudioFormat.CHANNEL_OUT_FRONT_CENTER
          else -> AudioFormat.CHANNEL_OUT_DEFAULT
        }
        else -> channelMask
      }

      durationInSeconds = DurationConverter.convert(durationUs, TimeUnit.MICROSECONDS, TimeUnit.SECONDS).toInt()
      // For example, 2,500,000 µs gives 2,500,000,000 ns.
      durationInNanoseconds = DurationConverter.convert(durationUs, TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS)

      // A given format is kept as is. A built format stores bufferSize / 2 as max input size,
      // which undoes the doubling in parseFormatInfo, for example 65536 gives 32768.
      this.native = format ?: MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount).also {
        MediaFormatUtils.putLong(it, MediaFormat.KEY_DURATION, durationUs)
        MediaFormatUtils.putInt(it, MediaFormat.KEY_BIT_RATE, bitRate)
        MediaFormatUtils.putInt(it, MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize / 2)
        MediaFormatUtils.putInt(it, MediaFormat.KEY_CHANNEL_MASK, channelMode)
      }
    }

    /**
     * The slot written from channelMode is read back as channelMask. The explicit mask then wins,
     * so channelMode survives unchanged, and native is rebuilt because format is null.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!,
      parcel.readInt(), parcel.readInt(),
      parcel.readInt(), parcel.readInt(),
      parcel.readInt(), parcel.readLong(), null)

    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.writeInt(bitRate)
      dest.writeString(mimeType)
      dest.writeInt(sampleRate)
      dest.writeInt(bufferSize)
      dest.writeInt(trackIndex)
      dest.writeInt(channelMode)
      dest.writeInt(channelCount)
      dest.writeLong(durationInMicroseconds)
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by the Parcelable.
     */
    override fun describeContents(): Int {
      return 0
    }

    companion object {
      @Suppress("unused")
      @JvmField
      val CREATOR: Parcelable.Creator<FormatInfo> = object : Parcelable.Creator<FormatInfo> {
        override fun createFromParcel(source: Parcel): FormatInfo {
          return FormatInfo(source)
        }

        override fun newArray(size: Int): Array<FormatInfo?> {
          return arrayOfNulls(size)
        }
      }
    }
  }

  /**
   * Audio metadata information
   *
   * @property title the audio title
   */
  data class Metadata(val artist: String?,
                      val cover: Bitmap?,
                      val title: String) {

    constructor(parcel: Parcel) : this(
      parcel.readString(),
      parcel.readParcelable<Bitmap>(Bitmap::class.java.classLoader!!),
      parcel.readString()!!) {
    }
  }


  companion object {

    private const val KEY_MAX_BITRATE = "max-bitrate"
    private const val CHANNEL_OUT_SIDE_LEFT = 2048
    private const val CHANNEL_OUT_SIDE_RIGHT = 4096

    @SuppressLint("InlinedApi")
    private const val CHANNEL_OUT_5POINT1_SIDE = AudioFormat.CHANNEL_OUT_FRONT_LEFT or AudioFormat.CHANNEL_OUT_FRONT_RIGHT or
      AudioFormat.CHANNEL_OUT_FRONT_CENTER or AudioFormat.CHANNEL_OUT_LOW_FREQUENCY or CHANNEL_OUT_SIDE_LEFT or CHANNEL_OUT_SIDE_RIGHT

    @SuppressLint("InlinedApi")
    private const val CHANNEL_OUT_7POINT1_SURROUND = AudioFormat.CHANNEL_OUT_5POINT1 or CHANNEL_OUT_SIDE_LEFT or CHANNEL_OUT_SIDE_RIGHT

    /** the byte order this implementation produces  */
    @JvmField
    val PCM_BYTE_ORDER: ByteOrder = ByteOrder.LITTLE_ENDIAN

    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<AudioSource> = object : Parcelable.Creator<AudioSource> {
      override fun createFromParcel(source: Parcel): AudioSource {
        return AudioSource(source)
      }

      override fun newArray(size: Int): Array<AudioSource?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * Create a [AudioSource] from the given asset or resource [Uri]
     *
     * @param uri that refing to a file or resource.
     *
     * @return a new AudioSource.
     */
    @JvmStatic
    @JvmOverloads
    fun create(uri: Uri, headers: Map<String, String>? = null): AudioSource {
      return AudioSource(uri, headers)
    }

    /**
     * Create a [AudioSource] from the given open able [File]
     *
     * @param file that refing to a file or resource.
     *
     * @return a new AudioSource.
     */
    @JvmStatic
    fun create(file: File): AudioSource {
      return AudioSource(Uri.fromFile(file))
    }

    /**
     * Create a [AudioSource] from the given [Resources]
     *
     * @param resourceId that refing to an asset, resource.
     *
     * @return a new AudioSource.
     */
    @JvmStatic
    fun create(resourceId: Int): AudioSource {
      return AudioSource(resourceId)
    }

    // This is used to translate the given Video source to a AudioSource with same source.
    @JvmStatic
    fun create(videoSource: VideoSource): AudioSource {
      // A video source without a resource id must carry a uri, otherwise the non-null assertion
      // throws.
      return if (videoSource.hasResourceId()) {
        AudioSource(videoSource.resourceId)
      } else {
        AudioSource(videoSource.uri!!)
      }
    }

    private val resources: Resources
      get() = ApplicationHolder.resources

    fun parseFormatInfo(audioFormat: MediaFormat, track: Int): FormatInfo {
      // The bit rate falls back to the "max-bitrate" key and then to 128000 bit/s.
      val bitrate = (if (audioFormat.containsKey(MediaFormat.KEY_BIT_RATE)) audioFormat.getInteger(MediaFormat.KEY_BIT_RATE) else null)
        ?: (if (audioFormat.containsKey(KEY_MAX_BITRATE)) audioFormat.getInteger(KEY_MAX_BITRATE) else null)
        ?: 128000
      val mime = MediaFormatUtils.getStringOrDefault(audioFormat, MediaFormat.KEY_MIME, "UNKNOWN")
      // Missing keys default to 44100 Hz, 1 channel and a duration of 0 µs.
      val sampleRate = MediaFormatUtils.getIntOrDefault(audioFormat, MediaFormat.KEY_SAMPLE_RATE, 44100)
      // The buffer is twice the max input size. Without that key, 32768 * 2 gives 65536 bytes.
      val bufferSize = MediaFormatUtils.getIntOrDefault(audioFormat, MediaFormat.KEY_MAX_INPUT_SIZE, 32768) * 2
      // This stays null when absent, so FormatInfo derives the mask from channelCount.
      val channelMask = if (audioFormat.containsKey(MediaFormat.KEY_CHANNEL_MASK)) audioFormat.getInteger(MediaFormat.KEY_CHANNEL_MASK) else null
      val channelCount = MediaFormatUtils.getIntOrDefault(audioFormat, MediaFormat.KEY_CHANNEL_COUNT, 1)
      val durationUs = MediaFormatUtils.getLongOrDefault(audioFormat, MediaFormat.KEY_DURATION, 0L)

      return FormatInfo(bitrate, mime, sampleRate, bufferSize,
        track, channelMask, channelCount, durationUs, audioFormat)
    }

    /**
     * Returns the first track whose mime starts with "audio/", or null if there is none. The
     * extractor is not modified.
     */
    fun readFormatInfoFromHeader(extractor: MediaExtractor): FormatInfo? {
      for (i in 0 until extractor.trackCount) {
        val format = extractor.getTrackFormat(i)
        val mime: String? = format.getString(MediaFormat.KEY_MIME)
        if (mime != null && mime.startsWith("audio/")) {
          return parseFormatInfo(format, i)
        }
      }
      return null
    }
  }
}
