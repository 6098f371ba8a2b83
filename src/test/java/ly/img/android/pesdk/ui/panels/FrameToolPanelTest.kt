package ly.img.android.pesdk.ui.panels

import androidx.recyclerview.widget.RecyclerView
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
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    /** The photo editor with a square and a wide frame, cropped square; [frameId] is the frame set before the tool opens. */
    private fun editor(frameId: String? = null): EditorScreen {
        val settingsList = PhotoEditorSettingsList()
        settingsList.getSettingsModel(AssetConfig::class.java).addAssets(FrameAsset.NONE, AspectFrame("square", 1, 1), AspectFrame("wide", 16, 9))
        settingsList.getSettingsModel(UiConfigFrame::class.java).frameList.apply {
            add(FrameItem("square", "Square", ImageSource.create(FrameIcons.none)))
            add(FrameItem("wide", "Wide", ImageSource.create(FrameIcons.none)))
        }
        val editor = EditorScreen.photo(settingsList)
        editor.stateHandler[TransformSettings::class].applyAspect(CropAspectAsset("1_1", 1, 1, false))
        if (frameId != null) editor.stateHandler[FrameSettings::class].setFrameAsset(
            editor.stateHandler[AssetConfig::class].getConfigMap(FrameAsset::class.java).findById(frameId) as FrameAsset)
        return editor
    }

    private fun EditorScreen.listedIds(): List<String> {
        val adapter = panelView<RecyclerView>(R.id.optionList).adapter as ItemListAdapter
        return (0 until adapter.itemCount).map { (adapter.getEntityAt(it) as FrameItem).id }
    }

    @Test
    fun replacementListsTheFramesOfTheCropAspectAndATapSetsTheFrame() {
        val editor = editor()
        val frame = editor.stateHandler[FrameSettings::class]

        // With no frame yet, the frame tool opens the replacement at once; it offers the frames of the crop's aspect.
        assertTrue(editor.openFromMenu("imgly_tool_frame") is FrameToolPanel)
        assertEquals(listOf("imgly_frame_none", "square"), editor.listedIds())
        editor.stateHandler[TransformSettings::class].applyAspect(CropAspectAsset("16_9", 16, 9, false))
        editor.idle()
        assertEquals(listOf("imgly_frame_none", "wide"), editor.listedIds())

        // The first pick sets the frame with its own width; accept keeps it and shows the frame's options.
        editor.clickItemWhere(R.id.optionList) { (it as FrameItem).id == "wide" }
        assertEquals("wide", frame.frameAsset.id)
        assertEquals(0.05f, frame.frameScale, 0f)
        editor.menu.onAcceptClicked()
        editor.idle()
        assertTrue(editor.menu.currentPanel is FrameOptionToolPanel)
        assertEquals("wide", frame.frameAsset.id)
    }

    @Test
    fun theWidthSliderSetsTheFrameUndoRevertsItAndCancelDropsTheOpacity() {
        val editor = editor("square")
        val frame = editor.stateHandler[FrameSettings::class]
        assertTrue(editor.openFromMenu("imgly_tool_frame") is FrameOptionToolPanel)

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

        // Opacity (4) drives the opacity; cancel drops the change.
        editor.clickItemWhere(R.id.optionList) { (it as OptionItem).id == 4 }
        editor.panelView<SeekSlider>(R.id.seekSlider).drag(0.1f)
        editor.idle()
        assertTrue(frame.frameOpacity < 0.3f)
        editor.menu.onCancelClicked()
        editor.idle()
        assertEquals(1f, frame.frameOpacity, 0.001f)
        assertEquals("square", frame.frameAsset.id)
    }
}
