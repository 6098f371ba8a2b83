package ly.img.android.pesdk.ui.panels

import android.os.SystemClock
import android.view.MotionEvent
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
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
        val activity = MediaPanelTestActivity.openTool(VideoEditorSettingsList(), "imgly_tool_trim", VideoTrimToolPanel::class.java)
        val handler = activity.stateHandler
        handler[VideoState::class].setCachedDuration(10_000_000_000L)
        val trim = handler[TrimSettings::class]
        val panel = handler[UiStateMenu::class].currentPanel
        val slider = panel.panelView.findViewById<TrimSlider>(TimeViewIds.trimSlider)
        activity.idle()
        assertTrue(slider.width > 0)
        assertEquals(0L, trim.clampedStartTime)
        assertEquals(10_000_000_000L, trim.effectiveEndTime)

        // The knobs sit at the ends of the track; the track is the width less a knob radius each side.
        val knob = 10 * slider.resources.displayMetrics.density
        val xAt = { seconds: Double ->
            val left = slider.paddingLeft + knob
            val right = slider.width - slider.paddingRight - knob
            (left + (right - left) * seconds / 10).toFloat()
        }
        drag(slider, xAt(0.0), xAt(2.5))
        drag(slider, xAt(10.0), xAt(7.5))
        assertEquals(2_500_000_000.0, trim.clampedStartTime.toDouble(), 2e7)
        assertEquals(7_500_000_000.0, trim.effectiveEndTime.toDouble(), 2e7)
        // The slider seeks with the knob it moves: the position shows the end of the new range.
        activity.idle()
        val labels = panel.panelView.findViewById<android.widget.TextView>(TimeViewIds.durationLabel)
        assertEquals("0:05", labels.text.toString().let { Regex("\\d+:\\d\\d").find(it)!!.value })

        // The end knob cannot pull the range below the minimal length.
        drag(slider, xAt(7.5), xAt(2.5))
        assertEquals(trim.clampedStartTime + trim.minimalLength, trim.effectiveEndTime)

        handler[UiStateMenu::class].onCancelClicked()
        assertEquals(0L, trim.clampedStartTime)
        assertEquals(10_000_000_000L, trim.effectiveEndTime)
    }
}
