/*
 * Checks that tapping a clip in the composition list opens a trim tool bound to that clip, and
 * that dragging the slider's two knobs sets the clip's start and end. Accepting must return to the
 * composition with the trim kept, and the composition's undo must then restore the untrimmed clip.
 * The drag helper sends a down, a midpoint move and an up as one gesture straight to the slider.
 * The xAt lambda maps seconds on the sample's 2 s onto the slider's track.
 */
package ly.img.android.pesdk.ui.panels

import android.os.SystemClock
import android.view.MotionEvent
import composition.ViewIds
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.TrimSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoCompositionTrimToolPanelTest {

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
    fun aTappedClipIsTrimmedByTheSliderAcceptKeepsItAndTheCompositionsUndoTakesItBack() {
        val editor = EditorScreen.video()
        val composition = editor.stateHandler[VideoCompositionSettings::class]
        val videoState = editor.stateHandler[VideoState::class]
        editor.openFromMenu("imgly_tool_composition")
        val clip = composition.videos.single()

        // A tap on the sample's clip in the composition's list opens its trim.
        editor.clickItem(editor.composer().id, 0)
        assertEquals("imgly_tool_composition_trim", editor.menu.currentToolId)
        val slider = editor.panelView<TrimSlider>(ViewIds.trimSlider)
        assertSame(clip, slider.selectedVideo)

        // The knob radius is 10 dp, converted to pixels.
        val knob = 10 * slider.resources.displayMetrics.density
        // The track runs between the paddings, inset by one knob radius on each side. For example,
        // 0.5 s of the 2 s lands a quarter of the way along the track.
        val xAt = { seconds: Double ->
            val left = slider.paddingLeft + knob
            val right = slider.width - slider.paddingRight - knob
            (left + (right - left) * seconds / 2).toFloat()
        }
        drag(slider, xAt(0.0), xAt(0.5))
        drag(slider, xAt(2.0), xAt(1.6))
        // Times are in nanoseconds, and the 1e7 tolerance of 10 ms absorbs pixel rounding.
        assertEquals(500_000_000.0, clip.startTime.toDouble(), 1e7)
        assertEquals(1_600_000_000.0, clip.endTime.toDouble(), 1e7)
        // The duration follows the trim: 1.6 − 0.5 = 1.1 s. The tolerance is doubled because
        // rounding at both ends adds up.
        assertEquals(1_100_000_000.0, videoState.duration.toDouble(), 2e7)

        // Accept (quick option 3) goes back to the composition with the clip trimmed in its place.
        editor.clickItemWhere(ViewIds.quickOptionListView) { (it as? OptionItem)?.id == 3 }
        assertEquals("imgly_tool_composition", editor.menu.currentToolId)
        assertSame(clip, composition.videos.single())
        // Once the trim is accepted, VideoState no longer holds a single video.
        assertNull(videoState.video)
        assertEquals(500_000_000.0, clip.startTime.toDouble(), 1e7)

        // The composition's undo (quick option 1) takes the trim back.
        editor.idle()
        editor.clickItemWhere(ViewIds.quickOptionListView) { (it as? OptionItem)?.id == 1 }
        assertEquals(0L, clip.startTime)
        // The duration is back to the untrimmed 2 s.
        assertEquals(2_000_000_000L, videoState.duration)
    }
}
