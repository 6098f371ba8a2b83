package ly.img.android.pesdk.ui.panels

import blend.BlendMode
import jp.forkiz.app.R
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OverlayToolPanelTest {

    @Test
    fun anOverlayItsBlendModeAndIntensityArePickedAndAcceptKeepsThem() {
        val settingsList = PhotoEditorSettingsList()
        val source = ImageSource.create(R.drawable.imgly_icon_audio_category_default)
        settingsList.getSettingsModel(AssetConfig::class.java).addAssets(OverlayAsset.NONE, OverlayAsset("paper", source, BlendMode.MULTIPLY, 0.8f))
        settingsList.getSettingsModel(UiConfigOverlay::class.java).overlayList.add(OverlayItem("paper", "Paper", source))
        val activity = MediaPanelTestActivity.openTool(settingsList, "imgly_tool_overlay", OverlayToolPanel::class.java)
        val overlay = activity.stateHandler[OverlaySettings::class]

        // Picking an overlay sets it with its default blend mode and intensity.
        activity.clickItem(R.id.optionList, 1)
        assertEquals("paper", overlay.getOverlayAsset().id)
        assertEquals(BlendMode.MULTIPLY, overlay.getBlendMode())
        assertEquals(0.8f, overlay.getIntensity(), 0f)

        // Picking it again steps to the next blend mode of the list (multiply comes before darken).
        activity.clickItem(R.id.optionList, 1)
        assertEquals(BlendMode.DARKEN, overlay.getBlendMode())

        // The blend mode list and the slider change the blend mode and the intensity.
        activity.clickItem(R.id.blendModeList, 7)
        assertEquals(BlendMode.SCREEN, overlay.getBlendMode())
        val panel = activity.stateHandler[UiStateMenu::class].currentPanel as OverlayToolPanel
        val slider = panel.panelView.findViewById<SeekSlider>(R.id.seekSlider)
        panel.onSeekChanged(slider, 0.25f)
        assertEquals(0.25f, overlay.getIntensity(), 0f)

        activity.stateHandler[UiStateMenu::class].onAcceptClicked()
        assertEquals("paper", overlay.getOverlayAsset().id)
        assertEquals(BlendMode.SCREEN, overlay.getBlendMode())
        assertEquals(0.25f, overlay.getIntensity(), 0f)
    }
}
