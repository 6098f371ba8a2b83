/*
 * Drives the panel for trimming one video before it is added to a composition. The trim slider is
 * bound to VideoState.video, two labels show the playhead and the trimmed length, and a quick
 * option bar toggles playback or adds the video to VideoCompositionSettings and leaves the tool.
 * The panel records no history, and onDetach clears VideoState.video so the selection ends with
 * the panel. The option list and adapter exist only after onAttached has found the option list
 * view.
 */
package ly.img.android.pesdk.ui.panels

import composition.LayoutIds
import composition.ViewIds

import trim.DurationStrings
import trim.ThemeKeys
import trim.TimeViewIds

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import app.license.Feature

import kotlin.math.floor

import media.AudioClip

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.AnimatorEndListener

open class VideoCompositionTrimToolPanel @Keep constructor(
    stateHandler: StateHandler
) : AbstractToolPanel(stateHandler) {
    private val videoCompositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
    private val uiConfigComposition: UiConfigComposition = stateHandler[UiConfigComposition::class]

    /**
     * Both are assigned only in onAttached when the quick option list view exists. onMenuChanged
     * reads them without checks, so it must not run before that.
     */
    private lateinit var quickListAdapter: ItemListAdapter
    private lateinit var quickOptionList: ArrayList<OptionItem>
    private var totalTimeView: TextView? = null
    private var trimTimeView: TextView? = null
    private var trimSlider: TrimSlider? = null

    override fun isCancelable(): Boolean = false

    /**
     * An empty array means no settings are tracked in history for this panel.
     */
    override fun getHistorySettings(): Array<Class<*>>? = emptyArray()

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        trimSlider = (view.findViewById(ViewIds.trimSlider) as TrimSlider?)?.apply {
            themeReader.setValue(ThemeKeys.trimSliderFlag, true)
        }
        // The slider shows whatever video VideoState currently holds. If the slider is missing,
        // the safe call skips the call.
        trimSlider?.setSelectedVideo(videoState.video)

        trimTimeView = view.findViewById(TimeViewIds.trimTime)
        totalTimeView = view.findViewById(TimeViewIds.totalTime)
    }

    override fun onDetach() {
        // Cleared before the base detach, so the chosen video does not stay selected after the
        // trim panel closes.
        videoState.video = null
        super.onDetach()
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<HorizontalListView>(ViewIds.quickOptionListView)
            ?.apply {
                quickListAdapter = ItemListAdapter()
                quickOptionList = createQuickOptionList()
                quickListAdapter.setData(quickOptionList)
                quickListAdapter.setOnItemClickListener {
                    val dataSourceItem = it as? OptionItem
                    // A tap on a non-OptionItem maps to -1 and does nothing. For id 3 the video is
                    // added before leaving the tool because onDetach sets videoState.video to
                    // null.
                    when (dataSourceItem?.id ?: -1) {
                        2 -> {
                            if (videoState.isPlaying) {
                                videoState.stopPlayback()
                            } else {
                                videoState.startPlayback()
                            }
                        }
                        3 -> {
                            videoCompositionSettings.addVideo(videoState.video)
                            uiStateMenu.leaveTool(false)
                        }
                    }
                }
                setAdapter(quickListAdapter)
            }
    }

    override fun onDetached() {

    }

    protected open fun onMenuChanged(historyState: HistoryState) {
        // Only the toggle with id 2 can end checked, and only while playback runs; every other
        // toggle is unchecked.
        quickOptionList.forEach { option ->
            if (option is ToggleOption) {
                option.setChecked(
                    option.id == 2 && videoState.isPlaying
                )
                quickListAdapter.invalidateItem(option)
            }
        }
    }

    protected open fun createQuickOptionList(): ArrayList<OptionItem> {
        return uiConfigComposition.trimQuickOptionList
    }

    open fun updateTimeTexts() {
        // With no selected video the labels keep their previous text.
        val video = videoState.video ?: return
        // The playhead is converted to the video's local time and measured from its startTime,
        // clamped at zero. The trim length is the video's endTime minus the clamped trim start.
        val presenttime = (AudioClip.localTime(video, videoState.currentTime) - video.startTime).coerceAtLeast(0L)
        val trimTime = (video.endTime - trimSettings.clampedStartTime).coerceAtLeast(0L)

        totalTimeView?.apply {
            // Same split into minutes and seconds as the composition panel: 75.9 s truncates to
            // 75, giving 1 minute 15 seconds.
            val time = (presenttime / 1_000_000_000.0).toLong().toFloat()
            val minutes = floor((time / 60.0f)).toLong().toFloat()
            text = resources.getString(
                DurationStrings.totalTimeFormat,
                minutes.toLong(),
                (time - minutes * 60).toLong()
            )
        }

        trimTimeView?.apply {
            val time = (trimTime / 1_000_000_000.0).toLong().toFloat()
            val minutes = floor((time / 60.0f)).toLong().toFloat()
            text = resources.getString(
                DurationStrings.trimTimeFormat,
                minutes.toLong(),
                (time - minutes * 60).toLong()
            )
        }
    }

    override fun createShowAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
            )
            addListener(AnimatorEndListener(panelView))
            // Always a fixed 300 ms; unlike the composition panel there is no instant case.
            duration = 300L
        }
    }

    override fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
            )
            addListener(AnimatorEndListener(panelView))
            // Leaving takes 600 ms, fading out while sliding down by the panel's height.
            duration = 600L
        }
    }

    override fun getLayoutResource(): Int = Companion.layoutResource

    /**
     * Final, so subclasses stay tied to the trim feature.
     */
    final override fun feature() = Feature.TRIM

    companion object {

        private val layoutResource: Int = LayoutIds.compositionTrimToolPanel
    }
}
