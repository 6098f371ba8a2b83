package ly.img.android.pesdk.backend.model.config

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import support.setFieldValue

import java.util.UUID

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.AssetResolver

/**
 * An [AbstractAsset] that represents an audio track asset.
 */
@Keep
class AudioTrackAsset : AbstractAsset {
    override fun getConfigType() = AudioTrackAsset::class.java

    val audioSource: AudioSource

    var title: String?
    var artist: String?

    var durationInSeconds: Int = -1
    var cover: ImageSource?

    @JvmOverloads
    constructor(id: String, audioSource: AudioSource, title: String? = null, artist: String? = null, durationInSeconds: Int = -1, cover: ImageSource? = null) : super(id) {
        this.audioSource = audioSource
        this.title = title
        this.artist = artist
        this.durationInSeconds = durationInSeconds
        this.cover = cover
    }

    /**
     * Without an id, a random one with the imgly_audio_unknown_ prefix is made, so two such assets
     * never compare equal.
     */
    @JvmOverloads
    constructor(audioSource: AudioSource, title: String? = null, artist: String? = null, durationInSeconds: Int = -1, cover: ImageSource? = null) : this("imgly_audio_unknown_${UUID.randomUUID()}", audioSource, title, artist, durationInSeconds, cover)

    /**
     * The base fields are read first so the order matches writeToParcel, which calls super before
     * writing its own fields.
     */
    constructor(parcel: Parcel) : super(parcel) {
        audioSource = parcel.readParcelable<AudioSource>(AudioSource::class.java.classLoader)!!
        title = parcel.readString()
        artist = parcel.readString()
        durationInSeconds = parcel.readInt()
        cover = parcel.readParcelable(ImageSource::class.java.classLoader)
    }

    /**
     * @return Text
     * Returns the title from the audio metadata, or an empty text, if
     * no title was set by default.
     */
    fun fetchTitle(): String {
        // A set title, even an empty one, wins over metadata.
        return if (title != null) {
            title!!
        } else {
            if (FETCH_ARTISTS_FROM_METADATA) {
                // A metadata title found here is stored in the title field, so later calls skip
                // the metadata lookup; with no value, an empty string is returned.
                setFieldValue(audioSource.fetchMetadata().title, this::title)?.let {
                    return it
                }
            }

            ""
        }
    }

    /**
     * @return Text
     * Returns the name of the audio content artist or creator if
     * no artist was set by default.
     */
    fun fetchArtist(): String {
        return if (artist != null) {
            artist!!
        } else {
            // The same switch as for the title governs the artist; when it is off, an unset artist
            // yields an empty string.
            if (FETCH_ARTISTS_FROM_METADATA) {
                setFieldValue(audioSource.fetchMetadata().artist, this::artist)?.let {
                    return it
                }
            }

            ""
        }
    }

    /**
     * @return Bitmap
     * Returns The cover thumbnail bitmap or null if no cover was set.
     */
    fun fetchCover(): Bitmap? {
        return fetchCoverImageSource()?.bitmap
    }

    /**
     * @return [ImageSource]
     * Returns The cover thumbnail image source or null if no cover was set.
     */
    fun fetchCoverImageSource(): ImageSource? {
        // The cover is built from the audio source only when its metadata has one, and the result
        // is stored in cover.
        if (cover == null && FETCH_THUMBNAIL_FROM_METADATA) {
            return setFieldValue(if (audioSource.fetchMetadata().cover != null) ImageSource.create(audioSource) else null, this::cover)
        }

        return cover
    }

    /**
     * @return Int
     * Returns the length of an audio asset in seconds of an [Int] type or -1 if no duration was set.
     */
    fun fetchDuration(): Int {
        // Durations of zero or below count as unset; this lookup shares the artist switch, not a
        // switch of its own, and yields -1 when format info is missing.
        return durationInSeconds.takeIf { it > 0 } ?: if (FETCH_ARTISTS_FROM_METADATA) {
            setFieldValue(audioSource.fetchFormatInfo()?.durationInSeconds ?: -1, this::durationInSeconds)
        } else -1
    }

    /**
     * The superclass writes first; the constructor from a parcel reads in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(audioSource, flags)
        parcel.writeString(title)
        parcel.writeString(artist)
        parcel.writeInt(durationInSeconds)
        parcel.writeParcelable(cover, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        // @formatter:off
        @JvmField val CREATOR = object : Parcelable.Creator<AudioTrackAsset> {
            override fun createFromParcel(parcel: Parcel): AudioTrackAsset { return AudioTrackAsset(parcel) }
            override fun newArray(size: Int): Array<AudioTrackAsset?> { return arrayOfNulls(size) }
        }
        // @formatter:on

        /**
         * Switch that allows enabling fetching of artist data from metadata when not set by default.
         * This reflects in methods like [fetchArtist]..
         */
        @JvmField
        var FETCH_ARTISTS_FROM_METADATA: Boolean = true

        /**
         * Switch that allows enabling fetching of song thumbnail data from metadata when not set by default.
         * This reflects in methods like [fetchCover] and [fetchCoverImageSource].
         */
        @JvmField
        var FETCH_THUMBNAIL_FROM_METADATA: Boolean = true

        @JvmStatic
        fun createTemporaryAsset(resolver: AssetResolver<AudioTrackAsset>?, id: String, audioSource: AudioSource, title: String?, artist: String?, durationInSeconds: Int, cover: ImageSource?): AudioTrackAsset {
            return create(resolver, id, audioSource, title, artist, durationInSeconds, cover)
        }

        @JvmStatic
        fun createTemporaryAsset(resolver: AssetResolver<AudioTrackAsset>?, audioSource: AudioSource, title: String?, artist: String?, durationInSeconds: Int, cover: ImageSource?): AudioTrackAsset {
            return createWithRandomId(resolver, audioSource, title, artist, durationInSeconds, cover)
        }

        /**
         * Every asset made here is flagged temporary, even when resolver is null.
         */
        fun create(resolver: AssetResolver<*>?, id: String, audioSource: AudioSource, title: String?, artist: String?, durationInSeconds: Int, cover: ImageSource?): AudioTrackAsset {
            return AudioTrackAsset(id, audioSource, title, artist, durationInSeconds, cover).apply {
                flagAsTemporary(resolver)
            }
        }

        fun createWithRandomId(resolver: AssetResolver<*>?, audioSource: AudioSource, title: String?, artist: String?, durationInSeconds: Int, cover: ImageSource?): AudioTrackAsset {
            return create(resolver, "imgly_audio_unknown_${UUID.randomUUID()}", audioSource, title, artist, durationInSeconds, cover)
        }
    }
}
