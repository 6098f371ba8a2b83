package ly.img.android.pesdk.ui.panels

import frame.FrameIcons
import jp.forkiz.app.R
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.SeekSlider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A frame image made for one crop aspect (w:h): it is offered only while the crop has that aspect. */
private class AspectFrame(id: String, private val w: Int, private val h: Int) : FrameAsset(id, null, 0.05f) {
    override fun isEmpty() = false
    override fun usesCustomPatch() = false
    override fun isUnrestricted() = false
    override fun matchesAspect(cropAspect: CropAspectAsset?) =
        cropAspect != null && cropAspect.getAspectWidth() * h == cropAspect.getAspectHeight() * w
}

@RunWith(RobolectricTestRunner::class)
class FrameToolPanelTest {

    @Before
    fun registerPanels() = PanelTestActivity.register(
        "imgly_tool_frame" to FrameOptionToolPanel::class.java,
        "imgly_tool_frame_replacement" to FrameToolPanel::class.java
    )

    private fun settings() = PhotoEditorSettingsList().also {
        it.getSettingsModel(AssetConfig::class.java).addAssets(FrameAsset.NONE, AspectFrame("square", 1, 1), AspectFrame("wide", 16, 9))
        val icon = ImageSource.create(FrameIcons.none)
        it.getSettingsModel(UiConfigFrame::class.java).frameList.apply {
            add(FrameItem("square", "Square", icon))
            add(FrameItem("wide", "Wide", icon))
        }
        it.getSettingsModel(TransformSettings::class.java).applyAspect(CropAspectAsset("1_1", 1, 1, false))
    }

    private fun PanelTestActivity.listedIds(): List<String> {
        val adapter = panelView<RecyclerView>(R.id.optionList).adapter as ItemListAdapter
        return (0 until adapter.itemCount).map { (adapter.getEntityAt(it) as FrameItem).id }
    }

    @Test
    fun replacementListsTheFramesOfTheCropAspectAndATapSetsTheFrame() {
        val editor = PanelTestActivity.start(settings())
        val menu = editor.stateHandler[UiStateMenu::class]
        val frame = editor.stateHandler[FrameSettings::class]

        // With no frame yet, the frame tool opens the replacement at once.
        menu.setToolById("imgly_tool_frame")
        editor.idle()
        assertTrue(menu.currentPanel is FrameToolPanel)
        assertEquals(listOf("imgly_frame_none", "square"), editor.listedIds())

        editor.clickItemWhere(R.id.optionList) { (it as FrameItem).id == "square" }
        assertEquals("square", frame.frameAsset.id)
        assertEquals(0.05f, frame.frameScale, 0f)

        // A new crop aspect changes the frames offered.
        editor.stateHandler[TransformSettings::class].applyAspect(CropAspectAsset("16_9", 16, 9, false))
        editor.idle()
        assertEquals(listOf("imgly_frame_none", "wide"), editor.listedIds())

        menu.onAcceptClicked()
        editor.idle()
        assertTrue(menu.currentPanel is FrameOptionToolPanel)
    }

    @Test
    fun widthAndOpacitySlidersChangeTheFrameUndoRevertsAndCancelDropsIt() {
        val settingsList = settings()
        val editor = PanelTestActivity.start(settingsList)
        val menu = editor.stateHandler[UiStateMenu::class]
        val frame = editor.stateHandler[FrameSettings::class]
        frame.setFrameAsset(editor.stateHandler[AssetConfig::class].getConfigMap(FrameAsset::class.java).findById("square") as FrameAsset)
        menu.setToolById("imgly_tool_frame")
        editor.idle()
        assertTrue(menu.currentPanel is FrameOptionToolPanel)

        // Width (3) shows the slider for the frame's width; a drag sets it and enables undo (2), which brings the old one back and enables redo (1).
        editor.clickItemWhere(R.id.optionList) { (it as OptionItem).id == 3 }
        editor.panelView<SeekSlider>(R.id.seekSlider).drag(0.9f)
        editor.idle()
        assertTrue(frame.frameScale > 0.3f)
        val quickOptions = editor.stateHandler[UiConfigFrame::class].quickOptionList
        fun toggle(id: Int) = quickOptions.first { it.id == id } as ToggleOption
        assertTrue(toggle(2).isChecked && !toggle(1).isChecked)
        editor.clickItemWhere(R.id.quickOptionList) { (it as OptionItem).id == 2 }
        assertEquals(0.05f, frame.frameScale, 0.001f)
        assertTrue(toggle(1).isChecked && !toggle(2).isChecked)

        // Opacity (4) drives the opacity; accept keeps it.
        editor.clickItemWhere(R.id.optionList) { (it as OptionItem).id == 4 }
        editor.panelView<SeekSlider>(R.id.seekSlider).drag(0.1f)
        editor.idle()
        assertTrue(frame.frameOpacity < 0.3f)
        menu.onAcceptClicked()
        editor.idle()
        assertTrue(frame.frameOpacity < 0.3f)

        // Opened again, a change is dropped by cancel.
        menu.setToolById("imgly_tool_frame")
        editor.idle()
        editor.clickItemWhere(R.id.optionList) { (it as OptionItem).id == 4 }
        editor.panelView<SeekSlider>(R.id.seekSlider).drag(0.9f)
        editor.idle()
        assertTrue(frame.frameOpacity > 0.7f)
        menu.onCancelClicked()
        editor.idle()
        assertTrue(frame.frameOpacity < 0.3f)
    }
}
