/*
 * Holds a video's trim state: start and end times plus minimum and maximum clip lengths, all
 * stored in nanoseconds, and a mute flag. Getters derive usable values by clamping the stored ones
 * against each other and against the duration read from VideoState. The apply and set methods
 * clamp input before storing it, unless end frame shifting is enabled. Reading effectiveEndTime
 * can itself write the end time when a maximum is set and no end is stored.
 */
package ly.img.android.pesdk.backend.model.state

import app.license.Feature
import kotlin.math.max
import kotlin.math.min
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.convert
import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit

open class TrimSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    enum class ForceTrim {
        ALWAYS, SILENT,
        IF_NEEDED
    }

    var forceTrimMode by SettingProperty(
        value = ForceTrim.SILENT,
        feature = Feature.TRIM,
        strategy = RevertStrategy.NONE
    )

    var isMuted by SettingProperty(
        value = false,
        strategy = RevertStrategy.NONE,
        invalidateTouch = "TrimSettings.MUTE_STATE"
    )
    /**
     * When true, applyStartTime stores starts unclamped and applyEndTime stores ends as given,
     * then re-clamps the start.
     */
    private var allowEndFrameShiftingValue by SettingProperty(
        value = false,
        strategy = RevertStrategy.NONE,
        invalidateTouch = "TrimSettings.MUTE_STATE"
    )

    private var startTimeValue by SettingProperty(
        value = 0L,
        feature = Feature.TRIM,
        strategy = RevertStrategy.PRIMITIVE,
        invalidateTouch = "TrimSettings.START_TIME"
    )

    /**
     * -1 means no end is set; readers treat any non-positive end as unset and fall back to the
     * video duration.
     */
    private var endTimeValue by SettingProperty(
        value = -1L,
        feature = Feature.TRIM,
        strategy = RevertStrategy.PRIMITIVE,
        invalidateTouch = "TrimSettings.END_TIME"
    )


    /**
     * 500000000 ns is 0.5 s; the setters never store less than this.
     */
    private var minimalVideoLengthValue by SettingProperty(
        value = 500000000L, feature = Feature.TRIM,
        strategy = RevertStrategy.PRIMITIVE, dependency = false, invalidateTouch = "TrimSettings.MIN_TIME"
    )
    /**
     * -1 means no maximum, so maximumLength falls back to the whole video.
     */
    private var maximumVideoLengthInNanosecondsValue by SettingProperty(
        value = -1L, feature = Feature.TRIM,
        strategy = RevertStrategy.PRIMITIVE, dependency = false, invalidateTouch = "TrimSettings.MAX_TIME"
    )

    final override fun isAllowedFor(b: Feature?) = b?.let { hasFeature(it) } ?: true

    val effectiveDuration: Long
        get() {
            // without a positive end time fall back to the video duration
            return (effectiveEndTime.takeIf { it > 0 } ?: getStateModel(VideoState::class).duration)
        }

    /**
     * Example: a 10 s video, start 2 s, minimum 0.5 s, maximum 3 s and no end gives 10 s clamped
     * into [2.5 s, 5 s], which is 5 s.
     */
    val effectiveEndTime: Long
        get() {
            // A duration of 0 or 1 is treated as unknown and lifts the upper bound.
            val videoDuration = videoDuration.takeIf { it > 1 } ?: Long.MAX_VALUE
            val minimalVideoLength = minimalLength
            val start = startTimeValue

            return (endTimeValue.takeIf { it > 0 } ?: this.videoDuration
                .also {
                    if (maximumVideoLengthInNanosecondsValue != -1L) {
                        applyEndTime(it)
                    }
                }
                ).clamp(
                min(minimalVideoLength + start, videoDuration),
                min(start + maximumLength, videoDuration)
            )
        }

    /**
     * A positive maximum is clamped into [minimal, videoDuration], so 20 s on a 10 s video yields
     * 10 s.
     */
    val maximumLength: Long
        get() {
            return maximumVideoLengthInNanosecondsValue.takeIf {
                it > 0
            }?.clamp(minimalVideoLengthValue, videoDuration) ?: videoDuration
        }

    @Throws(CloneNotSupportedException::class)
    public override fun clone() = super.clone()


    val minimalLength: Long
        get() = minimalVideoLengthValue

    /**
     * Keeps the start between end minus maximum and end minus minimum, never below 0; an end of 5
     * s with lengths of 3 s and 0.5 s allows 2 s to 4.5 s.
     */
    val clampedStartTime: Long get() {
        val effectiveEndTime = effectiveEndTime
        val maximumLength = maximumLength
        val minimalLength = minimalLength
        return (startTimeValue).clamp(
            max(effectiveEndTime - maximumLength, 0),
            max(effectiveEndTime - minimalLength, 0)
        )
    }

    val remainingDuration get() = effectiveDuration - clampedStartTime

    val videoDuration: Long
        get() = getStateModel(VideoState::class).duration

    fun applyEndTime(value: Long) {
        if (value <= 0L) {
            if (endTimeValue != value) {
                endTimeValue = value
            }
        } else {

            // With end frame shifting the end is taken as given and the start is re-clamped
            // against it. The end is set first: clamping reads the effective end, which for an
            // unset end would apply the end again, without end.
            if (allowEndFrameShiftingValue) {
                endTimeValue = value
                startTimeValue = clampedStartTime

            } else {
                // Only a negative duration lifts the bound here, whereas effectiveEndTime also
                // lifts it for 0 and 1.
                val videoDuration = videoDuration.takeIf { it >= 0 } ?: Long.MAX_VALUE
                val minimalVideoLength: Long = minimalLength
                val currentStart = startTimeValue


                // The end must lie between start plus minimum and start plus maximum, capped at
                // the video duration.
                endTimeValue = value
                    .clamp(
                        min(minimalVideoLength + currentStart, videoDuration),
                        min(currentStart + maximumLength, videoDuration)
                    )
            }

        }

    }

    fun setMaximumLength(value: Long, timeUnit: TimeUnit) {
        setMaximumLength(value.convert(timeUnit, TimeUnit.NANOSECONDS))
    }

    fun setMaximumLength(value: Long) {
        // A negative value clears the maximum; any other value is raised to at least 0.5 s.
        maximumVideoLengthInNanosecondsValue = if (value < 0) {
            -1L
        } else {
            max(value, 500000000L)
        }
    }


    fun applyMinimalLength(value: Long) {
        minimalVideoLengthValue = max(value, 500000000L)
    }

    fun setMinimalLength(value: Long, timeUnit: TimeUnit) {
        applyMinimalLength(value.convert(timeUnit, TimeUnit.NANOSECONDS))
    }

    fun setTrimRange(start: Long, duration: Long, timeUnit: TimeUnit) {
        val startTime: Long = start.convert(timeUnit, TimeUnit.NANOSECONDS)
        val duration: Long = duration.convert(timeUnit, TimeUnit.NANOSECONDS)
        // The start is pulled back so the range fits the video, floored at 0; a 9 s start with a 3
        // s duration on a 10 s video becomes 7 s.
        val calculatedStart = max(min(startTime, videoDuration - duration), 0L)
        // The start is stored before the end because applyEndTime clamps the end against the
        // current start.
        this.startTimeValue = calculatedStart
        applyEndTime(calculatedStart + duration)
    }

    fun applyStartTime(value: Long) {
        val newStartTime = if (allowEndFrameShiftingValue) {
            value
        } else {
            // The start is clamped against the derived end, not the stored one, so an unset end
            // still yields valid bounds.
            val currentEnd = effectiveEndTime
            value.clamp(
                max(currentEnd - maximumLength, 0L),
                max(currentEnd - minimalLength, 0L)
            )
        }


        startTimeValue = newStartTime
    }

    companion object Defaults {
        @JvmField
        val CREATOR: Parcelable.Creator<TrimSettings> = object : Parcelable.Creator<TrimSettings> {
            // Rebuilds the settings through the Parcel constructor.
            override fun createFromParcel(source: Parcel): TrimSettings = TrimSettings(source)

            override fun newArray(size: Int): Array<TrimSettings?> = arrayOfNulls(size)
        }
    }


}
