/*
 * Drives the bottom panel for editing a video composition. preAttach binds the trim slider and two
 * time labels. onAttached fills a quick option bar whose buttons toggle playback through
 * VideoState or step the panel's local undo history. onMenuChanged and updateTimeTexts then
 * refresh those toggles and labels from state objects fetched from the StateHandler when the panel
 * is built. animateForMenu slides the panel in or out and tracks the running animation in
 * currentAnimator so only one runs at a time.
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

import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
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

open class VideoCompositionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val videoCompositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val loadState: LoadState = stateHandler[LoadState::class]
    private val uiConfigComposition: UiConfigComposition = stateHandler[UiConfigComposition::class]

    /**
     * The option list and adapter stay null until onAttached finds the quick option list view, so
     * every later use goes through a safe call.
     */
    private var quickOptionList: ArrayList<OptionItem>? = null
    private var quickListAdapter: ItemListAdapter? = null
    private var totalTimeView: TextView? = null
    private var trimTimeView: TextView? = null
    private var trimSlider: TrimSlider? = null
    /**
     * Holds the animation started by animateForMenu so the next call can cancel it before starting
     * another.
     */
    private var currentAnimator: Animator? = null

    /**
     * onMenuChanged passes this level to hasUndo and hasRedo to decide whether the undo and redo
     * toggles are checked.
     */
    override fun getHistoryLevel(): Int = 1

    override fun isCancelable(): Boolean = false

    // Its undo and redo (quick options 1, 2) step through the parts and the trim the panel saves on their changes.
    override fun getHistorySettings(): Array<Class<*>> = arrayOf(VideoCompositionSettings::class.java, TrimSettings::class.java)

    /**
     * Any view missing from the layout leaves its field null, and the theme flag is set only on a
     * slider that was actually found.
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        trimTimeView = view.findViewById(TimeViewIds.trimTime)
        totalTimeView = view.findViewById(TimeViewIds.totalTime)

        trimSlider = (view.findViewById(ViewIds.trimSlider) as TrimSlider?)?.apply {
            themeReader.setValue(ThemeKeys.trimSliderFlag, true)
        }
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<HorizontalListView>(ViewIds.quickOptionListView)?.apply {
            val quickOption = createQuickOptionList()
            quickOptionList = quickOption
            val quickAdapter = ItemListAdapter()
            quickAdapter.setData(quickOption)
            quickAdapter.setOnItemClickListener {
                // A tapped item that is not an OptionItem maps to -1, which matches no branch, so
                // the tap does nothing.
                when ((it as? OptionItem)?.id ?: -1) {
                    0 -> if (videoState.isPlaying) videoState.stopPlayback() else videoState.startPlayback()
                    1 -> undoLocalState()
                    2 -> redoLocalState()
                }
            }
            setAdapter(quickAdapter)
            quickListAdapter = quickAdapter
        }
    }

    override fun onDetachPrevented(isCancel: Boolean?) {
        super.onDetachPrevented(isCancel)
        stateHandler[UiStateMenu::class].handleDetachPrevented()
    }

    // Leaving is blocked only while the composition is empty and no video source is loaded.
    override fun canDetach(): Boolean {
        // If no video source is loaded, sourceType is null, which is not EMPTY, so leaving is
        // allowed even with no videos; with no videos and an EMPTY source the result is false.
        return videoCompositionSettings.executeIfNotFreezed {
            !(videoCompositionSettings.videos.isEmpty() &&
                    loadState.videoSource?.sourceType == VideoSource.SOURCE_TYPE.EMPTY)
        }
    }

    protected open fun onMenuChanged(historyState: HistoryState) {
        // Each ToggleOption is checked from its id: 0 while playing, 1 when undo exists at this
        // panel's level, 2 when redo exists. Any other id ends unchecked, and every toggle is
        // invalidated so the list redraws it.
        quickOptionList?.forEach { option ->
            if (option is ToggleOption) {
                option.setChecked(
                    option.id == 0 && videoState.isPlaying
                            || option.id == 1 && historyState.hasUndo(historyLevel)
                            || option.id == 2 && historyState.hasRedo(historyLevel)
                )
                quickListAdapter?.invalidateItem(option)
            }
        }
    }

    /**
     * Subclasses can override this to supply their own options instead of the list held by
     * UiConfigComposition.
     */
    protected open fun createQuickOptionList(): ArrayList<OptionItem> = uiConfigComposition.compositionQuickOptionList

    open fun updateTimeTexts() {
        // Times are in nanoseconds, and a negative presentation time is shown as zero.
        val presenttime = videoState.presentationTime.coerceAtLeast(0L)
        // Uses effectiveEndTime unless it is negative, in which case the full duration is used.
        // For example, end -1, duration 90e9 ns and start 10e9 ns give 80e9 ns, shown as 1 minute
        // 20 seconds.
        val trimTime = ((trimSettings.effectiveEndTime.takeIf { it >= 0 } ?: videoState.duration)
                - trimSettings.clampedStartTime).coerceAtLeast(0L)

        totalTimeView?.apply {
            // Truncates to whole seconds, then splits into minutes and the rest: 125.5 s becomes
            // 125, giving minutes floor(125/60)=2 and seconds 125-120=5.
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

    override fun onDetached() {}

    override fun createShowAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
            )
            addListener(AnimatorEndListener(panelView))
            duration = when {
                // When the composition tool is already the current tool the panel appears
                // instantly; otherwise it fades in and rises from its own height over 300 ms.
                stateHandler[UiStateMenu::class].currentToolId == "imgly_tool_composition" -> 0L
                else -> 300L
            }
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

    open fun saveState() {
        saveLocalState()
    }

    fun animateForMenu(menu: UiStateMenu) {
        // Nothing happens until the panel has a tool view. Any running animation is cancelled
        // first so show and exit never overlap on the same view.
        val view = toolView ?: return
        currentAnimator?.cancel()
        currentAnimator = when (menu.currentPanel) {
            this -> createShowAnimator(view)
            else -> createExitAnimator(view)
        }.apply { start() }
    }


    override fun getLayoutResource(): Int = Companion.layoutResource

    /**
     * Final, so subclasses cannot move this panel to another licensed feature.
     */
    final override fun feature() = Feature.COMPOSITION

    companion object {
        private val layoutResource = LayoutIds.compositionToolPanel
    }

}
