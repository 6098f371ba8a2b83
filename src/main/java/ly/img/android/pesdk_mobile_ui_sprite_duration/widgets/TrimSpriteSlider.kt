package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.MathUtils
import media.AudioClip
import theme.ThemeKeys

/**
 * The [TrimSpriteSlider] is a [TrimSlider] that is used to adjust the start and end time of the selected sprite layer.
 *
 * @param context      The context for this [TrimSpriteSlider].
 * @param attrs        The set of custom attributes.
 * @param defStyleAttr The default style attribute.
 */
open class TrimSpriteSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TrimSlider(context, attrs, defStyleAttr) {

    /**
     * The [LayerListSettings] for the editor.
     */
    private val layerListManager = lazy {
        stateHandler.getStateModel(LayerListSettings::class.java)
    }

    /**
     * The [LayerListSettings] for the editor.
     */
    private val layerSettings: LayerListSettings
        get() = layerListManager.value

    /**
     * The selected layer, if it is a [SpriteLayerSettings].
     */
    private val spriteTrimSettings: SpriteLayerSettings?
        get() {
            val selectedLayer = layerSettings.getSelectedLayer()

            return if (selectedLayer is SpriteLayerSettings) {
                selectedLayer
            } else {
                null
            }
        }

    /**
     * The trim settings for the editor.
     */
    private val trimSettingsManager = lazy {
        stateHandler.getStateModel(TrimSettings::class.java)
    }

    /**
     * The trim settings for the editor.
     */
    private val trimSettings: TrimSettings
        get() = trimSettingsManager.value

    /** Start and end of the video's trimmed range, in which the sprite can show. */
    private val trimStart: Long
        get() = trimSettings.clampedStartTime
    private val trimEnd: Long
        get() = trimSettings.effectiveEndTime.takeIf { it >= 0 } ?: videoState.duration


    /**
     * The [VideoState] for the editor.
     */
    private val videoStateManager = lazy {
        stateHandler.getStateModel(VideoState::class.java)
    }

    /**
     * The [VideoState] for the editor.
     */
    private val videoState: VideoState
        get() = videoStateManager.value


    init {
        checkLimits = false

        themeReader.setValues(
                ThemeKeys.ThemeColorKey to false,
                ThemeKeys.ThemePlayColorKey to true,
                ThemeKeys.SliderKnobsColor to true,
                ThemeKeys.SliderKnobTextColor to false)

        minVisibleTimeInNano = trimStart
        maxVisibleTimeInNano = trimEnd

        // A missing sprite reads as 0, and the start never reads earlier than trimStart.
        getStartTimeInNanoseconds = {
            (spriteTrimSettings?.startTime ?: 0L).coerceAtLeast(trimStart)
        }
        // The upper argument is the sprite end minus one second (1_000_000_000 ns), floored at 0
        // and capped at trimEnd. For an end at 5 s it is 4 s. The time is shifted back by
        // one frame less one nanosecond.
        setStartTimeInNanoseconds = { time ->
            spriteTrimSettings?.startTime = MathUtils.clamp(
                    time - singleFrameDuration + 1,
                    trimStart,
                    trimEnd.coerceAtMost((endTimeInNanoseconds - 1_000_000_000).coerceAtLeast(0))
            )
        }

        getCurrentTimeInNanoseconds = {
            videoState.currentTime
        }
        // The returned value is built from the raw time, while videoState gets the time mapped
        // through selectedVideo, plus one frame less one nanosecond.
        setCurrentTimeInNanoseconds = { time ->
            val proposedTime = MathUtils.clamp(
                    time,
                    trimStart,
                    trimEnd
            )

            videoState.seekTo(
                    (selectedVideo?.let { AudioClip.localTime(it, proposedTime) } ?: proposedTime) + singleFrameDuration - 1
            )
            proposedTime
        }

        // A missing sprite or a negative end time falls back to trimEnd. Any other end is
        // capped at it.
        getEndTimeInNanoseconds = {
            spriteTrimSettings?.endTime.let { layerEndTime ->
                if (layerEndTime == null || layerEndTime < 0) {
                    trimEnd
                } else {
                    layerEndTime.coerceAtMost(trimEnd)
                }
            }
        }

        // The lambda parameter shadows the trimSettings property, so the global trim range is
        // reached through this.trimSettings. Both start and end come from one newStart, so the
        // sprite keeps exactly `duration` between them.
        setStartAndDuration = { handleStart, duration ->
            spriteTrimSettings?.let { trimSettings ->
                val newStart = MathUtils.clamp(
                        handleStart,
                        trimStart,
                        trimEnd - duration
                )
                trimSettings.startTime = newStart
                trimSettings.endTime = newStart + duration
            }
        }

        // The lower argument is the later of trimStart and the current start.
        setEndTimeInNanoseconds = { time ->
            spriteTrimSettings?.endTime = MathUtils.clamp(
                    time,
                    trimStart.coerceAtLeast(startTimeInNanoseconds),
                    trimEnd
            )
        }

        // Only releasing the end thumb moves the video, to one nanosecond before the sprite end. A
        // missing sprite does nothing.
        onSeekDone = { dragThumb ->
            spriteTrimSettings.let {
                if (dragThumb == TrimSlider.TrimChangeType.END && it != null) {
                    videoState.seekTo(it.endTime - 1)
                }
            }
        }
    }

    /**
     * Formats the time relative to the start of the trimmed range.
     */
    override fun formatTime(time: Long): String {
        return super.formatTime(time - trimStart)
    }
}
