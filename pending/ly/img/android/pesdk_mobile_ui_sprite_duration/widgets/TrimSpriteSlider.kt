package ly.img.android.pesdk_mobile_ui_sprite_duration.widgets

import android.content.Context
import android.util.AttributeSet
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.MathUtils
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
        get() = layerListManager.value as LayerListSettings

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
        get() = trimSettingsManager.value as TrimSettings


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
        get() = videoStateManager.value as VideoState


    init {
        checkLimits = false

        themeReader.f(
                ThemeKeys.ThemeColorKey to false,
                ThemeKeys.ThemePlayColorKey to true,
                ThemeKeys.SliderKnobsColor to true,
                ThemeKeys.SliderKnobTextColor to false)

        minVisibleTimeInNano = trimSettings.f0()
        maxVisibleTimeInNano = trimSettings.Y()

        // A missing sprite reads as 0, and the start never reads earlier than trimSettings.f0().
        getStartTimeInNanoseconds = {
            (spriteTrimSettings?.d1() ?: 0L).coerceAtLeast(trimSettings.f0())
        }
        // The upper argument is the sprite end minus one second (1_000_000_000 ns), floored at 0
        // and capped at trimSettings.Y(). For an end at 5 s it is 4 s. The time is shifted back by
        // one frame less one nanosecond.
        setStartTimeInNanoseconds = { time ->
            spriteTrimSettings?.D1(MathUtils.clamp(
                    time - singleFrameDuration + 1,
                    trimSettings.f0(),
                    (trimSettings.Y()).coerceAtMost((endTimeInNanoseconds - 1_000_000_000).coerceAtLeast(0))
            ))
        }

        getCurrentTimeInNanoseconds = {
            videoState.M()
        }
        // The returned value is built from the raw time, while videoState gets the time mapped
        // through selectedVideo, plus one frame less one nanosecond.
        setCurrentTimeInNanoseconds = { time ->
            val proposedTime = MathUtils.clamp(
                    time,
                    trimSettings.f0(),
                    trimSettings.Y()
            )

            videoState.b0(
                    (selectedVideo?.e(time) ?: time) + singleFrameDuration - 1
            )
            proposedTime
        }

        // A missing sprite or a negative end time falls back to trimSettings.Y(). Any other end is
        // capped at it.
        getEndTimeInNanoseconds = {
            spriteTrimSettings?.F0().let { layerEndTime ->
                if (layerEndTime == null || layerEndTime < 0) {
                    trimSettings.Y()
                } else {
                    layerEndTime.coerceAtMost(trimSettings.Y())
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
                        this.trimSettings.f0(),
                        this.trimSettings.Y() - duration
                )
                trimSettings.D1(newStart)
                trimSettings.p1(newStart + duration)
            }
        }

        // The lower argument is the later of trimSettings.f0() and the current start.
        setEndTimeInNanoseconds = { time ->
            spriteTrimSettings?.p1(MathUtils.clamp(
                    time,
                    trimSettings.f0().coerceAtLeast(startTimeInNanoseconds),
                    trimSettings.Y()
            ))
        }

        // Only releasing the end thumb moves the video, to one nanosecond before the sprite end. A
        // missing sprite does nothing.
        onSeekDone = { dragThumb ->
            spriteTrimSettings.let {
                if (dragThumb == TrimSlider.b_2.END && it != null) {
                    videoState.b0(it.F0() - 1)
                }
            }
        }
    }

    /**
     * Formats the time relative to the start of the trimmed range.
     */
    override fun f0(time: Long): String {
        return super.f0(time - trimSettings.f0())
    }
}
