/*
 * A Robolectric test of the focus tool picks the linear option and drags its intensity slider. It
 * then checks in FocusSettings that cancel restores the focus mode and intensity held before.
 */
package ly.img.android.pesdk.ui.panels

import android.view.View
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FocusToolPanelTest {

    @Test
    fun focusModeAndIntensityAreSetAndCancelRevertsThem() {
        val editor = EditorScreen.photo()
        val menu = editor.menu
        val settings = editor.stateHandler[FocusSettings::class]
        editor.openFromMenu("imgly_tool_focus")
        val slider = editor.panelView<SeekSlider>(R.id.seekSlider)
        assertEquals(View.INVISIBLE, slider.visibility)

        // The linear option (id 3) turns the focus on and shows its intensity slider.
        editor.clickItemWhere(R.id.optionList) { (it as OptionItem).id == 3 }
        assertEquals(FocusSettings.MODE.LINEAR, settings.focusMode)
        assertEquals(View.VISIBLE, slider.visibility)
        slider.drag(0.95f)
        // A drag to 95% of the track must land the intensity above 0.8.
        assertTrue(settings.intensity > 0.8f)

        menu.onCancelClicked()
        editor.idle()
        assertEquals(FocusSettings.MODE.NO_FOCUS, settings.focusMode)
        // After cancel, the mode and intensity are back at NO_FOCUS and 0.5.
        assertEquals(0.5f, settings.intensity, 0.001f)
    }
}
