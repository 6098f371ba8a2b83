/*
 * Tool panel for trimming a sprite's duration, built around a `TrimSpriteSlider` and a row of
 * quick options. On attach it records whether the video was playing and stops it, then fills the
 * option row from `UiConfigSpriteDuration`. Clicks are routed by item id either to toggle playback
 * or to undo/redo this panel's local history. While the video plays, the slider's controls are
 * disabled, and detaching restarts playback if it was playing at attach. The show and exit
 * animators fade and slide the panel over 300 ms.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels

import themeresources.ThemeKeys

import panelresources.LayoutIds
import panelresources.ViewIds

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.AnimatorEndListener
import ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider

/**
 * Tool Panel to trim the duration of a sprite.
 */
@Keep
open class SpriteDurationToolPanel @Keep constructor(
    stateHandler:
    StateHandler
) : AbstractToolPanel(stateHandler) {
  /** The video state to hold the needed info form the video preview. */
  private val videoState: VideoState = stateHandler[VideoState::class]
  /** The config that holds the menu config which should be used for this panel. */
  private val uiConfig: UiConfigSpriteDuration = stateHandler[UiConfigSpriteDuration::class]
  /** The quick option list adapter to show and handle small options on bottom of the panel. */
  private var quickListAdapter = ItemListAdapter()
  /** Holds the initial play state of the [videoState].  */
  var videoWasInitiallyPlayed = false
  /** The [TrimSpriteSlider] itself.  */
  private var trimView: TrimSpriteSlider? = null
  /**
   * Local history covers only `LayerListSettings` at level -2, and `onMenuChanged` queries
   * undo/redo at that same level.
   */
  override fun getHistorySettings() = arrayOf(LayerListSettings::class.java)
  override fun getHistoryLevel() = -2
  override fun getLayoutResource() = LAYOUT

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)

    // The slider may be missing from the layout, leaving `trimView` null; every later use goes
    // through `?.`.
    trimView = view.findViewById<TrimSpriteSlider>(ViewIds.trim_slider)?.also {
      it.themeReader.setValue(ThemeKeys.TESTING, true)
    }
  }

  protected open fun createQuickOptionList(): ArrayList<OptionItem> = uiConfig.quickOptionListTrimView

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    // The play state must be read before `stopPlayback`, otherwise it would always be false and
    // `onDetached` would never resume playback.
    videoWasInitiallyPlayed = videoState.isPlaying
    videoState.stopPlayback()

    val list = panelView.findViewById<HorizontalListView>(ViewIds.quick_option_list)
    if (list != null) {
      quickListAdapter.setData(createQuickOptionList())
      quickListAdapter.setOnItemClickListener {
        // Items that are not an `OptionItem` map to -1, which matches no branch, so the click is
        // ignored.
        when ((it as? OptionItem)?.id ?: -1) {
          OPTION_PLAY_PAUSE -> {
            if (videoState.isPlaying) {
              videoState.stopPlayback()
            } else {
              videoState.startPlayback()
            }
            // Controls are enabled only while paused: starting playback makes `isPlaying` true,
            // which disables them.
            trimView?.isControlsEnabled = !videoState.isPlaying
          }
          OPTION_UNDO -> undoLocalState()
          OPTION_REDO -> redoLocalState()
        }
      }

      list.setAdapter(quickListAdapter)
    }
  }

  /**
   * Each settings change saves the local state, which creates the entries that undo and redo walk
   * through.
   */
  protected fun onSettingsChangedEvents() {
    saveLocalState()
  }

  /**
   * Only `ToggleOption` items are rechecked. Play/pause is checked while playing, undo/redo
   * reflect the history at this panel's level, and any other id is set to checked. Each item is
   * then invalidated so the list redraws it.
   */
  protected open fun onMenuChanged(historyState: HistoryState) {
    val itemsList = quickListAdapter.getData()
    itemsList?.forEach {
      if (it is ToggleOption) {
        val isChecked: Boolean = when (it.id) {
          OPTION_PLAY_PAUSE -> videoState.isPlaying
          OPTION_UNDO -> historyState.hasUndo(getHistoryLevel())
          OPTION_REDO -> historyState.hasRedo(getHistoryLevel())
          else -> true
        }
        it.setChecked(isChecked)
        quickListAdapter.invalidateItem(it)
      }
    }
  }

  /**
   * Keeps the slider in step with playback changes made outside the play/pause option.
   */
  fun onPlayStateChanged() {
    trimView?.isControlsEnabled = !videoState.isPlaying
  }

  override fun onDetached() {
    // Playback resumes only if it was running when the panel attached.
    if (videoWasInitiallyPlayed) {
      videoState.startPlayback()
    }
  }

  /**
   * The panel fades from 0 to 1 alpha and slides up from its own height to 0. The height is read
   * when the animator is created.
   */
  override fun createShowAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
          ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
          ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )

      addListener(AnimatorEndListener(panelView))

      duration = 300
    }
  }

  /**
   * Mirror of the show animation: the panel fades out and slides down by its height over 300 ms.
   */
  override fun createExitAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
          ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
          ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
      )

      addListener(AnimatorEndListener(panelView))

      duration = 300
    }
  }

  override fun onDetachPrevented(preventedByState: Boolean?) {
    super.onDetachPrevented(preventedByState)
    // Lets the menu state react when leaving this panel was blocked.
    stateHandler[UiStateMenu::class].handleDetachPrevented()
  }

  /**
   * The option ids 0 to 2 are the ids that `UiConfigSpriteDuration` gives its quick options, so
   * they must stay in sync with it.
   */
  companion object {
    /**
     * The identifier of the tool this panel belongs to.
     */
    const val TOOL_ID = "imgly_tool_sprite_duration"
    /** The layout resource of the main panel.  */
    private val LAYOUT = LayoutIds.sprite_duration_panel
    /** Quick option list item redo history id.  */
    const val OPTION_REDO = 2
    /** Quick option list item undo history id.  */
    const val OPTION_UNDO = 1
    /** Quick option list item play/pause toggle id.  */
    const val OPTION_PLAY_PAUSE = 0
  }
}
