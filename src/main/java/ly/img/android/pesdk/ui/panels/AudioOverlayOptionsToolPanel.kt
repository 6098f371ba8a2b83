/*
 * Drives the options panel for an audio overlay on a video: a slider edits the overlay's audio
 * level, a list of quick options toggles playback or removes the overlay, and a label shows the
 * track's title and artist. preAttach wires the label and slider, then onAttached fills the option
 * list and, if no overlay is set yet, pushes the audio gallery tool. animateForMenu picks the show
 * or exit animation and cancels the one still running.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import app.license.Feature
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.AnimatorEndListener
import ly.img.android.pesdk.utils.ThreadUtils
import res.Layouts
import res.Strings
import res.ViewIds

open class AudioOverlayOptionsToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    companion object {

        private val layoutResId = Layouts.audioOverlayOptionsPanel

        /**
         * Maps a slider value to one of three labels by sign alone, so -0.4 and -1 both get the
         * negative label and only exactly 0 gets the zero label.
         */
        private val formatValueLabel
            inline get() = { view: View, f: Float ->

                if (f == 0f) {
                    view.resources.getString(Strings.sliderValueZero)
                } else if (f < 0f) {
                    view.resources.getString(Strings.sliderValueNegative)
                } else {
                    view.resources.getString(Strings.sliderValuePositive)
                }
            }

    }

    private val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val audioSettings: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
    private val loadState: LoadState = stateHandler[LoadState::class]
    private val audioConfig: UiConfigAudio = stateHandler[UiConfigAudio::class]
    /**
     * Shared by onAttached and onMenuChanged, so both refresh the same option items.
     */
    private val optionsAdapter = ItemListAdapter()

    private var titleView: TextView? = null
    private var seekSlider: SeekSlider? = null
    /**
     * Holds the list handed to the adapter in onAttached; while it is null, onMenuChanged has
     * nothing to update.
     */
    private var quickOptions: ArrayList<*>? = null
    private var currentAnimator: Animator? = null


    final override fun feature() = Feature.AUDIO
    override fun getHistorySettings(): Array<Class<*>> = emptyArray()
    override fun getLayoutResource(): Int = layoutResId


    /**
     * The running animator is cancelled first so two animations don't fight over alpha and
     * translation; the show animation is used only when the menu's current panel is this panel,
     * otherwise the exit animation.
     */
    fun animateForMenu(menu: UiStateMenu) {
        this.toolView?.also {
            currentAnimator?.cancel()
            currentAnimator = if (menu.currentPanel == this) createShowAnimator(it)
            else createExitAnimator(it)

            currentAnimator?.start()
        }
    }

    // Detaching is refused only while there are no videos and the loaded source is empty.
    override fun canDetach(): Boolean = compositionSettings.use {
        it.getVideos()
        // A null videoSource also allows detaching, because null is not equal to EMPTY.
        compositionSettings.getVideos().isNotEmpty() || loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
    }


    override fun isCancelable() = false

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        titleView = view.findViewById(ViewIds.titleLabel)
        // Cleared first because updateTitle sets the text only later, inside a posted task, so no
        // stale title shows in between.
        titleView?.text = ""
        updateTitle()
        seekSlider = view.findViewById<SeekSlider>(ViewIds.seekSlider)?.also { seekSlider ->
            seekSlider.valueFormatter = SeekSlider.ValueFormatter { formatValueLabel(view, it) }
        }
        // setup seekBar values
        seekSlider?.apply {
            // The range is -1 to 1 with snapping at 0 as the neutral point, which lines up with
            // the three sign-based labels of formatValueLabel.
            min = -1f
            max = 1f
            snapValue = 0f
            neutralStartPoint = 0f
            value = audioSettings.getAudioLevel()

            setOnSeekBarChangeListener(object : SeekSlider.OnSeekBarChangeListener {
                override fun onSeekEnd(slider: SeekSlider, newValue: Float) {}
                override fun onSeekChanged(slider: SeekSlider, newValue: Float) {
                    // Written on every change, not only when the seek ends, so the level follows
                    // the drag as it happens.
                    audioSettings.setAudioLevel(newValue)
                }
            })
        }
    }

    protected open fun createQuickOptionList() = audioConfig.quickOptionList

    override fun onDetached() = Unit

    override fun onDetachPrevented(value: Boolean?) {
        super.onDetachPrevented(value)
        getStateHandler()[UiStateMenu::class].handleDetachPrevented()
    }

    protected open fun onMenuChanged(historyState: HistoryState) {
        quickOptions?.forEach {
            if (it is ToggleOption) {
                // Only the toggle with id 0, the playback option, is checked, and only while the
                // video plays; every other toggle is unchecked. Each toggle is then invalidated so
                // the list redraws it.
                it.setChecked(it.getId() == 0 && videoState.isPlaying)
                optionsAdapter.invalidateItem(it)
            }
        }
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<HorizontalListView>(ViewIds.optionList)?.also { listView ->
            val optionList = createQuickOptionList()
            quickOptions = optionList
            optionsAdapter.setData(optionList)
            optionsAdapter.setOnItemClickListener { item -> onOptionSelected(item) }
            listView.adapter = optionsAdapter
        }
        // Without an overlay there is nothing to edit, so the audio gallery is pushed on top;
        // createShowAnimator also hides this panel in that case.
        if (audioSettings.audioOverlay == null) {
            menuState.pushToolById("imgly_tool_audio_gallery")
        }
    }

    private fun onOptionSelected(item: DataSourceInterface) {
        // Items that are not an OptionItem map to -1 and fall into the empty branch.
        when ((item as? OptionItem)?.getId() ?: -1) {
            0 -> {
                if (videoState.isPlaying) {
                    videoState.stopPlayback()
                } else {
                    videoState.startPlayback()
                }
            }
            1 -> {
                // Removing the overlay also resets its start offset and level to 0 before leaving
                // the tool, so nothing of the removed track is kept.
                audioSettings.audioOverlay = null
                audioSettings.startInNanoseconds = 0
                audioSettings.setAudioLevel(0.0f)
                menuState.leaveTool(false)
            }
            else -> {
            }
        }
    }

    /**
     * An empty title or artist counts as missing. With both, the formatted title-with-artist
     * string is used; with one, that one alone; with neither, the text becomes null. The values
     * are read here, and the label is set inside a posted ThreadTask.
     */
    fun updateTitle() {
        titleView?.also { titleLabel ->
            audioSettings.audioOverlay.let { audio ->
                val title = audio?.fetchTitle().takeUnless { it.isNullOrEmpty() }
                val artist = audio?.fetchArtist().takeUnless { it.isNullOrEmpty() }

                object : ThreadUtils.ThreadTask() {
                    override fun run() {
                        when {
                            title != null && artist != null -> titleLabel.text = titleLabel.resources.getString(Strings.titleWithArtist, title, artist)
                            else -> titleLabel.text = title ?: artist
                        }
                    }
                }.post()
            }
        }
    }

    override fun createShowAnimator(panelView: View): Animator {
        // Hidden entirely while no overlay is set, so the empty panel stays out of view while the
        // gallery pushed by onAttached is open.
        panelView.visibility = if (audioSettings.audioOverlay == null) {
            View.GONE
        } else {
            View.VISIBLE
        }

        val set = AnimatorSet()
        // Fades in from 0 and slides up from one panel height below over 300 ms; for example, a
        // 200 px tall panel starts at translationY 200 and ends at 0.
        set.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        set.addListener(AnimatorEndListener(panelView))
        set.duration = 300
        return set
    }

    override fun createExitAnimator(panelView: View): Animator {
        val set = AnimatorSet()
        // Fades from the current alpha, so an interrupted show fades out without a jump, and
        // slides down by one panel height over 600 ms, twice the show duration.
        set.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        set.addListener(AnimatorEndListener(panelView))
        set.duration = 600
        return set
    }


}
