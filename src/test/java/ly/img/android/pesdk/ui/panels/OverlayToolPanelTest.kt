/*
 * A Robolectric test of the overlay tool registers one overlay asset and its UI item under the
 * same id, then opens the tool. It checks how taps on the overlay list, taps on the blend mode
 * list and the slider change OverlaySettings, and that accept keeps all three.
 */
package ly.img.android.pesdk.ui.panels

import blend.BlendMode
import jp.forkiz.app.R
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OverlayToolPanelTest {

    @Test
    fun anOverlayItsBlendModeAndIntensityArePickedAndAcceptKeepsThem() {
        val settingsList = PhotoEditorSettingsList()
        val source = ImageSource.create(R.drawable.imgly_icon_audio_category_default)
        // The asset carries the defaults a fresh pick applies: MULTIPLY blending and intensity
        // 0.8.
        settingsList.getSettingsModel(AssetConfig::class.java).addAssets(OverlayAsset("paper", source, BlendMode.MULTIPLY, 0.8f))
        // The list item shares the id "paper" with the asset, which ties the row to it.
        settingsList.getSettingsModel(UiConfigOverlay::class.java).overlayList.add(OverlayItem("paper", "Paper", source))
        val editor = EditorScreen.photo(settingsList)
        val overlay = editor.stateHandler[OverlaySettings::class]
        editor.openFromMenu("imgly_tool_overlay")

        // Picking an overlay sets it with its default blend mode and intensity.
        editor.clickItem(R.id.optionList, 1)
        assertEquals("paper", overlay.getOverlayAsset().id)
        assertEquals(BlendMode.MULTIPLY, overlay.getBlendMode())
        assertEquals(0.8f, overlay.getIntensity(), 0f)

        // Picking it again steps to the next blend mode of the list (multiply comes before darken).
        editor.clickItem(R.id.optionList, 1)
        assertEquals(BlendMode.DARKEN, overlay.getBlendMode())

        // The blend mode list and the slider change the blend mode and the intensity.
        editor.clickItem(R.id.blendModeList, 7)
        assertEquals(BlendMode.SCREEN, overlay.getBlendMode())
        editor.panelView<SeekSlider>(R.id.seekSlider).drag(0.25f)
        val intensity = overlay.getIntensity()
        // A drag to a quarter of the track gives an intensity between 0.15 and 0.3. The exact
        // value is kept for the check after accept.
        assertTrue(intensity in 0.15f..0.3f)

        editor.menu.onAcceptClicked()
        editor.idle()
        assertEquals("paper", overlay.getOverlayAsset().id)
        assertEquals(BlendMode.SCREEN, overlay.getBlendMode())
        assertEquals(intensity, overlay.getIntensity(), 0f)
    }
}
