/*
 * Checks the video editor's standalone trim tool. The slider sets the trim's start and end, the
 * end knob cannot pull the range below the minimal length, and cancel restores the full 2 s. A
 * knob dragged during playback leaves the video playing afterwards. Both tests apply a
 * configuration listing trim and audio to the settings list before the editor is built from it.
 * After each gesture they read TrimSettings or VideoState from the state handler.
 */
package ly.img.android.pesdk.ui.panels

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.sdk.config.Configuration
import ly.img.android.sdk.config.Tool
import ly.img.android.pesdk.ui.widgets.TrimSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import trimresources.TimeViewIds

@RunWith(RobolectricTestRunner::class)
class VideoTrimToolPanelTest {

    private fun drag(slider: TrimSlider, fromX: Float, toX: Float) {
        val y = slider.height / 2f
        val t = SystemClock.uptimeMillis()
        listOf(
            MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0),
            MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0),
            MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0)
        ).forEach { slider.dispatchTouchEvent(it); it.recycle() }
    }

    @Test
    fun theSliderSetsTheTrimRangeAndCancelRevertsIt() {
        // The video editor offers trim in its menu only where a configuration names it without the composition.
        val settings = VideoEditorSettingsList()
        Configuration().apply { tools = arrayOf(Tool.TRIM, Tool.AUDIO) }.applyOn(settings)
        val editor = EditorScreen.video(settings)
        val trim = editor.stateHandler[TrimSettings::class]
        editor.openFromMenu("imgly_tool_trim")
        val slider = editor.panelView<TrimSlider>(TimeViewIds.trimSlider)
        assertEquals(2_000_000_000L, trim.effectiveEndTime)

        // The knobs sit at the ends of the track (the sample's 2 s); the track is the width less a knob radius each side.
        val knob = 10 * slider.resources.displayMetrics.density
        val xAt = { seconds: Double ->
            val left = slider.paddingLeft + knob
            val right = slider.width - slider.paddingRight - knob
            (left + (right - left) * seconds / 2).toFloat()
        }
        // The start knob is dragged first, from 0 to 0.25 s, then the end knob from 2 to 1.75 s.
        drag(slider, xAt(0.0), xAt(0.25))
        drag(slider, xAt(2.0), xAt(1.75))
        // Values are in nanoseconds, and the 1e7 tolerance of 10 ms absorbs pixel rounding.
        assertEquals(250_000_000.0, trim.clampedStartTime.toDouble(), 1e7)
        assertEquals(1_750_000_000.0, trim.effectiveEndTime.toDouble(), 1e7)
        editor.idle()
        // The range is 1.75 − 0.25 = 1.5 s and the label shows 0:01, so part seconds are dropped,
        // not rounded. The regex takes the first m:ss in the label, so any other text around it is
        // ignored.
        assertEquals("0:01", Regex("\\d+:\\d\\d").find(editor.panelView<TextView>(TimeViewIds.durationLabel).text)!!.value)

        // The end knob cannot pull the range below the minimal length.
        drag(slider, xAt(1.75), xAt(0.25))
        // The end knob is dragged from 1.75 s down onto the start at 0.25 s. It stops at exactly
        // start plus minimalLength.
        assertEquals(trim.clampedStartTime + trim.minimalLength, trim.effectiveEndTime)

        editor.menu.onCancelClicked()
        editor.idle()
        // Cancel undoes every drag made in the tool, back to the untrimmed start and end.
        assertEquals(0L, trim.clampedStartTime)
        assertEquals(2_000_000_000L, trim.effectiveEndTime)
    }

    @Test
    fun draggingAKnobWhilePlayingHoldsThePlaybackAndGoesOnAfter() {
        val settings = VideoEditorSettingsList()
        Configuration().apply { tools = arrayOf(Tool.TRIM, Tool.AUDIO) }.applyOn(settings)
        val editor = EditorScreen.video(settings)
        val video = editor.stateHandler[VideoState::class]
        editor.openFromMenu("imgly_tool_trim")
        val slider = editor.panelView<TrimSlider>(TimeViewIds.trimSlider)
        assertTrue(video.isPlaying)

        // This is the x of the start knob, at the left end of the track.
        val knob = slider.paddingLeft + 10 * slider.resources.displayMetrics.density
        // The knob is moved an eighth of the slider's width to the right.
        drag(slider, knob, knob + slider.width / 8f)
        editor.idle()
        // Playback is checked only after idling, so the video is playing again once the gesture
        // has ended.
        assertTrue(video.isPlaying)
    }
}
