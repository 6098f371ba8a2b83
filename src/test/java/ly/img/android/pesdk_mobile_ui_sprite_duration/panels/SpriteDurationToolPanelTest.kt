/*
 * Opens the sticker tool in a video editor screen with a 10 s cached video duration, adds one
 * sticker, switches to its duration tool and drags the two knobs of TrimSpriteSlider. The drags
 * must set the sticker's start and end time in proportion to the track between the knobs and keep
 * at least a second between them. Each change must also be recorded as an undo step, so undoing
 * the last drag restores the end while the start stays where it was.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.EditorScreen
import ly.img.android.pesdk.ui.panels.pickSticker
import ly.img.android.pesdk.ui.panels.stickers
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpriteDurationToolPanelTest {

    /**
     * Down, move and up share one timestamp and the slider's vertical centre, and the single move
     * jumps straight to the target.
     */
    private fun TrimSpriteSlider.drag(fromX: Float, toX: Float) {
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float) = dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, height / 2f, 0))
        send(MotionEvent.ACTION_DOWN, fromX)
        send(MotionEvent.ACTION_MOVE, toX)
        send(MotionEvent.ACTION_UP, toX)
    }

    @Test
    fun draggingTheKnobsSetsTheTimeSpanOfTheSelectedSticker() {
        val editor = EditorScreen.video()
        // A known duration lets knob positions be turned into expected times.
        editor.stateHandler[VideoState::class].setCachedDuration(10_000_000_000L)
        editor.openFromMenu("imgly_tool_sticker_selection")
        editor.pickSticker()
        val sticker = editor.stickers.single()
        // The sticker options of the video editor offer its duration (option 16).
        editor.clickItemWhere(R.id.optionList) { (it as OptionItem).id == 16 }
        assertEquals(SpriteDurationToolPanel.TOOL_ID, editor.menu.currentToolId)

        val slider = editor.panelView<TrimSpriteSlider>(R.id.trim_slider)
        // The slider is measured and laid out at 1000×100 by hand so that the touch coordinates
        // below fall on the knobs.
        slider.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        slider.layout(0, 0, 1000, 100)
        // 10 dp in pixels. The start knob sits at this x and the end knob at the width minus it,
        // so the track between them is the width minus twice this.
        val knob = 10 * slider.resources.displayMetrics.density
        // Worked example at density 1: knob 10 px, track 980 px. Dragging the start knob from 10
        // to 500 moves it half the track, so 5 s of 10 s.
        val track = 1000 - 2 * knob

        // The start knob to the middle: the sticker shows from about 5 s.
        slider.drag(knob, knob + track / 2)
        assertEquals(5_000_000_000.0, sticker.startTime.toDouble(), 100_000_000.0)

        // The end knob to three quarters: it ends at about 7.5 s.
        slider.drag(knob + track, knob + track * 3 / 4)
        // At density 1 the end knob goes from 990 to 745, three quarters of the track, so 7.5 s,
        // with 0.1 s tolerance.
        assertEquals(7_500_000_000.0, sticker.endTime.toDouble(), 100_000_000.0)
        assertTrue(sticker.endTime - sticker.startTime >= 1_000_000_000L)

        // Each change is a step of the panel's history: undo takes the end back, the start stays.
        editor.clickItemWhere(R.id.quick_option_list) { (it as OptionItem).id == SpriteDurationToolPanel.OPTION_UNDO }
        assertEquals(5_000_000_000.0, sticker.startTime.toDouble(), 100_000_000.0)
        // After undo the end is back beyond 9 s, well past the dragged 7.5 s.
        assertTrue(sticker.endTime > 9_000_000_000L)
    }
}
