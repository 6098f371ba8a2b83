package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.LongClamp

/**
 * Settings to handle the state of the [AudioTrackAsset] overlay, its start time and its audio level.
 */
open class AudioOverlaySettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The selected [AudioTrackAsset].
     */
    var audioOverlay: AudioTrackAsset? by ImglySettings.Value(
        null, AudioTrackAsset::class.java, RevertStrategy.NONE, true,
        arrayOf("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"), null, null, null, null, null
    )

    /**
     * Offset of the overlay in nanoseconds; stored as given with no range check against
     * getAudioDuration.
     */
    var startInNanoseconds: Long by ImglySettings.Value(
        0L, Long::class.javaObjectType, RevertStrategy.NONE, true,
        arrayOf("AudioOverlaySettings.START_TIME"), null, null, null, null, null
    )
    private var audioLevelValue: Float by ImglySettings.Value(
        0f, Float::class.javaObjectType, RevertStrategy.NONE, true,
        arrayOf("AudioOverlaySettings.AUDIO_LEVEL"), null, null, null, null, null
    )

    /**
     * Returns 0 when no track is selected or the format info has no duration, so callers cannot
     * tell an empty track from no track.
     */
    fun getAudioDuration(): Long {
        return audioOverlay?.audioSource?.fetchFormatInfo()?.durationInNanoseconds ?: 0
    }

    /**
     * Get the mix level of the audio overlay.
     *
     * @see .setAudioLevel
     */
    fun getAudioLevel(): Float = audioLevelValue

    /**
     * Set the mix level of the audio overlay.
     *
     * @param value Value is clamped between -1 and 1
     *
     * @see .getAudioLevel
     */
    fun setAudioLevel(value: Float) {
        // For example, 1.5 is stored as 1 and -3 as -1; audioLevelValue is never written
        // elsewhere, so it stays within -1 to 1.
        audioLevelValue = LongClamp.clamp(value, -1f, 1f)
    }

    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * The static settings creator that is used by [Parcel]
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AudioOverlaySettings> = object : Parcelable.Creator<AudioOverlaySettings> {
            override fun createFromParcel(source: Parcel) = AudioOverlaySettings(source)
            override fun newArray(size: Int) = arrayOfNulls<AudioOverlaySettings>(size)
        }
    }
}
