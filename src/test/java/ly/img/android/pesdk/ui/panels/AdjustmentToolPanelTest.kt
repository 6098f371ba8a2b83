package ly.img.android.pesdk.ui.panels

import android.os.SystemClock
import android.view.MotionEvent
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Drags the slider's thumb from its middle to [fraction] of its width, as a finger would. */
fun SeekSlider.drag(fraction: Float) {
    val y = height / 2f
    val t = SystemClock.uptimeMillis()
    fun send(action: Int, x: Float) = dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    send(MotionEvent.ACTION_DOWN, width / 2f)
    send(MotionEvent.ACTION_MOVE, width * fraction)
    send(MotionEvent.ACTION_UP, width * fraction)
}

@RunWith(RobolectricTestRunner::class)
class AdjustmentToolPanelTest {

    private fun open(): EditorScreen = EditorScreen.photo().also { it.openFromMenu("imgly_tool_adjustment") }

    @Test
    fun sliderChangesTheChosenAdjustmentAndUndoComesBack() {
        val editor = open()
        val menu = editor.menu
        val settings = editor.stateHandler[ColorAdjustmentSettings::class]

        // Brightness (id 7) is picked from the option list: the slider drives brightness only.
        editor.clickItemWhere(core.ResourceIds.list_view_bottom) { (it as OptionItem).id == 7 }
        editor.panelView<SeekSlider>(adjustment.ViewIds.seekbar_seek).drag(0.9f)
        editor.idle()
        assertTrue(settings.brightness > 0.3f)
        assertEquals(0f, settings.contrast, 0f)

        // Undo of the quick options goes back to the value before the drag, redo brings it back.
        editor.clickItemWhere(adjustment.ViewIds.list_view_top) { (it as OptionItem).id == 0 }
        assertEquals(0f, settings.brightness, 0.001f)
        editor.clickItemWhere(adjustment.ViewIds.list_view_top) { (it as OptionItem).id == 1 }
        assertTrue(settings.brightness > 0.3f)

        // Cancel leaves the tool and reverts what it changed.
        menu.onCancelClicked()
        editor.idle()
        assertEquals(0f, settings.brightness, 0.001f)
    }

    @Test
    fun aDragThatTheParentCancelsIsStillAStepOfTheHistory() {
        val editor = open()
        val settings = editor.stateHandler[ColorAdjustmentSettings::class]
        editor.clickItemWhere(core.ResourceIds.list_view_bottom) { (it as OptionItem).id == 7 }
        val slider = editor.panelView<SeekSlider>(adjustment.ViewIds.seekbar_seek)
        val y = slider.height / 2f
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float) = slider.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        // A scrolling parent takes over the touch while the thumb is held.
        send(MotionEvent.ACTION_DOWN, slider.width / 2f)
        send(MotionEvent.ACTION_MOVE, slider.width * 0.9f)
        send(MotionEvent.ACTION_CANCEL, slider.width * 0.9f)
        editor.idle()
        assertTrue(settings.brightness > 0.3f)

        // Undo takes the drag back, redo brings it again.
        editor.clickItemWhere(adjustment.ViewIds.list_view_top) { (it as OptionItem).id == 0 }
        assertEquals(0f, settings.brightness, 0.001f)
        editor.clickItemWhere(adjustment.ViewIds.list_view_top) { (it as OptionItem).id == 1 }
        assertTrue(settings.brightness > 0.3f)
    }

    @Test
    fun acceptKeepsTheAdjustmentAndResetClearsAll() {
        val editor = open()
        val menu = editor.menu
        val settings = editor.stateHandler[ColorAdjustmentSettings::class]

        // Gamma (id 3) is stored around 1: the slider's lower half maps onto 0.5..1.
        editor.clickItemWhere(core.ResourceIds.list_view_bottom) { (it as OptionItem).id == 3 }
        editor.panelView<SeekSlider>(adjustment.ViewIds.seekbar_seek).drag(0f)
        editor.idle()
        assertTrue(settings.gamma < 1f && settings.gamma >= 0.5f)
        menu.onAcceptClicked()
        editor.idle()
        assertTrue(settings.gamma < 1f)

        editor.openFromMenu("imgly_tool_adjustment")
        editor.clickItemWhere(core.ResourceIds.list_view_bottom) { (it as OptionItem).id == 14 }
        assertEquals(1f, settings.gamma, 0f)
    }
}
