package ly.img.android.pesdk.ui.panels

import android.view.View
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.ViewIds
import sharedresources.ResourceIds

@RunWith(RobolectricTestRunner::class)
class TransformToolPanelTest {

    @Test
    fun aspectToggleFlipAndRotateChangeTheTransformAndCancelRevertsThem() {
        val editor = EditorScreen.photo()
        val settings = editor.stateHandler[TransformSettings::class]
        editor.openFromMenu("imgly_tool_transform")

        // The 16 : 9 row applies that aspect; clicked again while selected it turns to 9 : 16.
        editor.clickItemWhere(ResourceIds.ASPECT_LIST) { it is ToggleAspectItem && "imgly_crop_16_9" in it.ids }
        assertEquals("imgly_crop_16_9", settings.effectiveAspect.id)
        editor.clickItemWhere(ResourceIds.ASPECT_LIST) { it is ToggleAspectItem && "imgly_crop_16_9" in it.ids }
        assertEquals("imgly_crop_9_16", settings.effectiveAspect.id)

        // Flip, then a clockwise turn (counted the other way round on the mirrored image).
        editor.panelView<View>(ViewIds.START_IMAGE_VIEW).performClick()
        assertTrue(settings.isHorizontalFlipped)
        editor.panelView<View>(ViewIds.END_IMAGE_VIEW).performClick()
        assertEquals(90, settings.rotation)

        // The reset row undoes flip and turn.
        editor.clickItemWhere(ResourceIds.ASPECT_LIST) { (it as AbstractIdItem).id == "imgly_crop_reset" }
        assertFalse(settings.isHorizontalFlipped)
        assertEquals(0, settings.rotation)

        editor.panelView<View>(ViewIds.END_IMAGE_VIEW).performClick()
        editor.menu.onCancelClicked()
        editor.idle()
        assertEquals(0, settings.rotation)
    }
}
