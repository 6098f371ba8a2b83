package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import android.view.View
import giphy.ui.GiphyPickerFragment
import giphy.ui.GifListServer
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.PhotoEditorSettingsList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset.StickerOptionMode
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.giphy.model.state.GiphySettings
import ly.img.android.pesdk.giphy.panels.items.GiphyStickerCategoryItem
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StickerToolPanelTest {

    @Before
    fun registerPanels() = PanelTestActivity.register(
        "imgly_tool_sticker_selection" to StickerToolPanel::class.java,
        "imgly_tool_sticker_options" to StickerOptionToolPanel::class.java,
        "imgly_tool_sticker_ink_color" to ColorOptionStickerInkToolPanel::class.java,
        "imgly_tool_sticker_tint_color" to ColorOptionStickerTintToolPanel::class.java
    )

    private fun editor(vararg categories: AbstractIdItem): PanelTestActivity {
        val settingsList = PhotoEditorSettingsList()
        settingsList.getSettingsModel(AssetConfig::class.java).addAssets(
            ImageStickerAsset("test_sticker", ImageSource.create(R.drawable.imgly_sticker_emoticons_smile), StickerOptionMode.SOLID_STICKER)
        )
        settingsList.getSettingsModel(UiConfigSticker::class.java).setStickerLists(categories.toList())
        return PanelTestActivity.start(settingsList)
    }

    private val PanelTestActivity.menu get() = stateHandler[UiStateMenu::class]
    private val PanelTestActivity.layers get() = stateHandler[LayerListSettings::class]
    private val PanelTestActivity.stickers get() = layers.layerSettingsList.filterIsInstance<ImageStickerLayerSettings>()

    /** Opens the sticker library, picks the only sticker of the only category. */
    private fun PanelTestActivity.addStickerFromLibrary() {
        menu.setToolById("imgly_tool_sticker_selection")
        idle()
        clickItem(R.id.optionList, 0)
        clickItem(R.id.stickerList, 0)
    }

    private fun category() = StickerCategoryItem(
        "test_category", "Test", ImageSource.create(R.drawable.imgly_sticker_emoticons_smile),
        listOf(ImageStickerItem("test_sticker", null, ImageSource.create(R.drawable.imgly_sticker_emoticons_smile)))
    )

    @Test
    fun aStickerPickedInTheLibraryIsAddedSelectedAndItsOptionsOpen() {
        val editor = editor(category())
        editor.addStickerFromLibrary()

        val sticker = editor.stickers.single()
        assertEquals("test_sticker", sticker.currentStickerAsset.id)
        assertTrue(editor.layers.selectedLayer === sticker)
        assertEquals("imgly_tool_sticker_options", editor.menu.currentToolId)
    }

    @Test
    fun theStickerOptionsFlipBringToFrontSetTheOpacityAndDelete() {
        val editor = editor(category())
        editor.addStickerFromLibrary()
        val first = editor.stickers.single()
        editor.addStickerFromLibrary()
        val second = editor.stickers.last()
        editor.layers.setSelectedLayer(first)
        editor.idle()
        val panel = editor.menu.currentPanel as StickerOptionToolPanel

        // Quick options: add, delete, space, flip, to front, space, undo, redo.
        editor.clickItem(R.id.quickOptionList, 3)
        assertTrue(first.isHorizontalFlipped)
        editor.clickItem(R.id.quickOptionList, 4)
        assertTrue(editor.layers.isTopLayer(first))

        // Options of a solid sticker: replace, tint colour, opacity.
        editor.clickItem(R.id.optionList, 2)
        panel.onSeekChanged(editor.toolContainer.findViewById(R.id.seekBar), 0.25f)
        assertEquals(0.25f, first.opacity)

        editor.clickItem(R.id.quickOptionList, 1)
        assertEquals(listOf(second), editor.stickers)
    }

    @Test
    fun theTintColourPanelSetsTheStickersColourAndCancelRevertsIt() {
        val editor = editor(category())
        editor.addStickerFromLibrary()
        val sticker = editor.stickers.single()

        editor.clickItem(R.id.optionList, 1)
        assertEquals("imgly_tool_sticker_tint_color", editor.menu.currentToolId)
        // Colours: pipette, transparent, white, gray, black, ...
        editor.clickItem(R.id.optionList, 4)
        assertEquals(Color.BLACK, sticker.tintColor)
        editor.menu.onAcceptClicked()
        editor.idle()
        assertEquals("imgly_tool_sticker_options", editor.menu.currentToolId)
        assertEquals(Color.BLACK, sticker.tintColor)

        editor.clickItem(R.id.optionList, 1)
        editor.clickItem(R.id.optionList, 2)
        assertEquals(Color.WHITE, sticker.tintColor)
        editor.menu.onCancelClicked()
        editor.idle()
        assertEquals(Color.BLACK, sticker.tintColor)
    }

    @Test
    fun theGifCategoryOpensThePickerAndAPickedGifIsAdded() {
        val server = GifListServer()
        try {
            val editor = editor(GiphyStickerCategoryItem())
            editor.stateHandler[GiphySettings::class].apiKey = "KEY"
            editor.menu.setToolById("imgly_tool_sticker_selection")
            editor.idle()
            editor.clickItem(R.id.optionList, 0)

            val picker = editor.supportFragmentManager.fragments.single() as GiphyPickerFragment
            assertEquals(View.VISIBLE, editor.toolContainer.findViewById<View>(R.id.stickerFragmentContainer).visibility)
            repeat(750) {
                editor.idle()
                if (picker.adapter.itemCount > 0) return@repeat
                Thread.sleep(20)
            }
            val grid = picker.requireView().findViewById<RecyclerView>(giphy.R.id.recycler_view)
            grid.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
            grid.layout(0, 0, 500, 500)
            grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            editor.idle()

            val sticker = editor.stickers.single()
            assertEquals("http://127.0.0.1/trend-0.gif", sticker.currentStickerAsset.source.uri.toString())
            assertFalse(editor.stateHandler[AssetConfig::class].findAsset(ImageStickerAsset::class.java, sticker.currentStickerAsset.id) == null)
        } finally {
            server.stop()
        }
    }
}
