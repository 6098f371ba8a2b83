/*
 * Trim tool panel that shows a trim slider, a play toggle and two time labels, and animates in and
 * out with a fade combined with a vertical slide. onAttached looks up the views and wires the
 * toggle to start or stop playback on the shared video state. The open update methods read the
 * video state and trim settings afresh on each call, so callers decide when the labels and the
 * toggle refresh. Every view reference is nullable and checked, so a layout that lacks one of the
 * views just skips that part.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.Keep
import app.license.Feature
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.AnimatorEndListener
import support.IntMath
import trimresources.DurationStrings
import trimresources.LayoutIds
import trimresources.TimeViewIds
import kotlin.math.floor

/**
 * **VideoTrimToolPanel**
 *
 * The VideoTrimToolPanel providing the user interface for the trim tool
 */
open class VideoTrimToolPanel
@Keep
constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
  private val videoState: VideoState = stateHandler[VideoState::class.java]
  private val trimSettings: TrimSettings = stateHandler[TrimSettings::class.java]
  private var durationView: TextView? = null
  private var startTimeView: TextView? = null
  private var trimSlider: TrimSlider? = null
  private var toggleButton: ToggleButton? = null

  override fun getLayoutResource(): Int = layoutResId

  override fun getHistorySettings(): Array<Class<out Settings>> =
    arrayOf<Class<out Settings>>(TrimSettings::class.java)

  final override fun feature(): Feature {
    return Feature.TRIM
  }

  override fun createShowAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", *floatArrayOf(0f, 1f)),
        ObjectAnimator.ofFloat(panelView, "translationY", *floatArrayOf(panelView.height.toFloat(), 0f))
    )
    animatorSet.addListener(AnimatorEndListener(panelView))
    // When the trim tool is already the current tool, the panel appears with no animation.
    // Otherwise it slides up from its own height while fading in over 300 ms.
    animatorSet.duration = if ((getStateHandler()[UiStateMenu::class].currentToolId == "imgly_tool_trim"))
      0L
    else
      300L
    return animatorSet
  }

  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", *floatArrayOf(1f, 0f)),
        ObjectAnimator.ofFloat(panelView, "translationY", *floatArrayOf(0f, panelView.height.toFloat()))
    )
    animatorSet.addListener(AnimatorEndListener(panelView))
    animatorSet.duration = 300
    return animatorSet
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    durationView = panelView.findViewById(TimeViewIds.durationLabel)
    startTimeView = panelView.findViewById(TimeViewIds.positionLabel)
    trimSlider = panelView.findViewById(TimeViewIds.trimSlider)
    toggleButton = panelView.findViewById(TimeViewIds.playToggle)
    if (toggleButton != null) {
      toggleButton!!.setOnClickListener { this.togglePlayback(it) }
    }
  }

  // Detaching does nothing here, so the view references stay set after the panel is detached.
  override fun onDetached() {}

  // Asks the slider to refresh, and does nothing when the layout had no slider.
  open fun resetTrimSlider() {
    if (trimSlider != null)
      trimSlider!!.refresh()
  }

  private fun togglePlayback(button: View?) {
    if (videoState.isPlaying) {
      videoState.stopPlayback()
    } else {
      videoState.startPlayback()
    }
  }

  open fun updateToggleState() {
    if (toggleButton != null)
      // The checked state is the inverse of isPlaying.
      toggleButton!!.isChecked = !videoState.isPlaying
  }

  open fun updateTimeLabels() {
    val position = IntMath.atLeast(videoState.presentationTime, 0)
    // A negative effective end time falls back to the full video duration, and the span from the
    // clamped start is floored at 0. With an end of -1, a duration of 90e9 and a start of 10e9,
    // the length label shows 80 s.
    val timelineDuration = IntMath.atLeast((if (trimSettings.effectiveEndTime < 0)
      videoState.duration
    else
      trimSettings.effectiveEndTime) - trimSettings.clampedStartTime, 0)

    val positionView = startTimeView
    if (positionView != null) {
      // whole seconds split into minutes and remaining seconds
      val seconds = (position / 1.0E9).toLong().toFloat()
      val minutes = floor(seconds / 60f).toLong()
      positionView.text = positionView.resources.getString(DurationStrings.positionFormat,
          minutes,
          (seconds - minutes * 60f).toLong()
      )
    }
    val lengthView = durationView
    if (lengthView != null) {
      val seconds = (timelineDuration / 1.0E9).toLong().toFloat()
      val minutes = floor(seconds / 60f).toLong()
      lengthView.text = lengthView.resources.getString(DurationStrings.durationFormat,
          minutes,
          (seconds - minutes * 60f).toLong()
      )
    }
  }

  companion object {
    private val layoutResId = LayoutIds.trimToolPanel
  }
}
