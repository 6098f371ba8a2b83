/*
 * Robolectric tests cover the sticker library, the per-sticker options, the tint and ink colour
 * panels, a GIF category served by a local GifListServer, and a custom category page. Helpers on
 * EditorScreen list the image sticker layers, pick a sticker from the first category and force a
 * draw. The draw is needed before any check on picture aspect or background removal, because the
 * layers load their pictures on their own threads. Most tests use the default photo editor.
 * editor() builds one whose library holds a single test category, and a few tests apply a
 * configuration map first.
 */
package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import app.license.ViewIds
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
import ly.img.android.pesdk.backend.views.LayerCanvasView
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.ActivatableOption
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.CustomStickerCategoryItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.sdk.config.ConfigLoader
import ly.img.android.sdk.config.Configuration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sticker.StickerFragment

/**
 * Keeps only image sticker layers, in layer list order. The tests use single() to require exactly
 * one and last() for the newest.
 */
val EditorScreen.stickers get() = stateHandler[LayerListSettings::class].layerSettingsList.filterIsInstance<ImageStickerLayerSettings>()

/** In the open sticker library: the first category, then its sticker at [index]; the sticker's options open. */
fun EditorScreen.pickSticker(index: Int = 0) {
    // Position 0 is the first category, and its tap shows that category's stickers in stickerList.
    clickItem(R.id.optionList, 0)
    clickItem(R.id.stickerList, index)
}

/** The editor draws a frame and waits for the stickers' render threads, which load their pictures. */
fun EditorScreen.drawStickers() {
    val preview = activity.findViewById<LayerCanvasView>(ViewIds.canvasView)
    // Requesting a render and refreshing the view queues a frame.
    preview.requestRender()
    preview.refresh()
    // Blocks until the GL thread has run an empty block, a sync point with that thread.
    ThreadUtils.glThread().runSynchronously {}
    // Joins each thread whose name starts with StickerRenderer at this moment, so their picture
    // loads are finished. Threads started later are not waited for.
    Thread.getAllStackTraces().keys.filter { it.name.startsWith("StickerRenderer") }.forEach { it.join() }
    // idle() then lets the main looper catch up.
    idle()
}

@RunWith(RobolectricTestRunner::class)
class StickerToolPanelTest {

    /**
     * One drawable serves as the category icon, both test stickers and their assets.
     */
    private val smile = ImageSource.create(R.drawable.imgly_sticker_emoticons_smile)

    /** The photo editor whose library holds just one category: a solid and a colorized sticker. */
    private fun editor(): EditorScreen {
        // The item ids match the asset ids added below, which ties each row to its asset.
        val category = StickerCategoryItem("test", "Test", smile,
            listOf(ImageStickerItem("test_solid", null, smile), ImageStickerItem("test_colorized", null, smile)))
        val settingsList = PhotoEditorSettingsList()
        // The option mode decides which colour option a sticker offers: tint for SOLID_STICKER and
        // ink for COLORIZED_STICKER, as the colour test shows.
        settingsList.getSettingsModel(AssetConfig::class.java).addAssets(
            ImageStickerAsset("test_solid", smile, StickerOptionMode.SOLID_STICKER),
            ImageStickerAsset("test_colorized", smile, StickerOptionMode.COLORIZED_STICKER)
        )
        // Replaces the library with this one category, so pickSticker(0) and pickSticker(1) give
        // test_solid and test_colorized.
        settingsList.getSettingsModel(UiConfigSticker::class.java).setStickerLists(listOf(category))
        return EditorScreen.photo(settingsList)
    }

    private fun EditorScreen.clickOption(listId: Int, id: Int) = clickItemWhere(listId) { (it as OptionItem).id == id }

    @Test
    fun aStickerPickedInTheLibraryIsAddedSelectedAndItsOptionsOpenAndAOneFingerDragMovesIt() {
        val editor = EditorScreen.photo()
        editor.openFromMenu("imgly_tool_sticker_selection")
        // Index 1 of the default library's first category is the laugh sticker, as the asserts
        // show.
        editor.pickSticker(1)

        val sticker = editor.stickers.single()
        assertEquals("imgly_sticker_emoticons_laugh", sticker.currentStickerAsset.id)
        // An identity check that the new layer itself is the selected one.
        assertTrue(editor.stateHandler[LayerListSettings::class].selectedLayer === sticker)
        assertEquals("imgly_tool_sticker_options", editor.menu.currentToolId)

        val image = editor.imageOnScreen()
        // Dragging from the image centre by a quarter of its width and height moves the sticker to
        // 0.75, 0.75. Its position is relative to the image, with 0.5 at the centre.
        editor.drag(image.centerX(), image.centerY(), image.centerX() + image.width() / 4, image.centerY() + image.height() / 4)
        assertEquals(0.75, sticker.scrollX, 1e-2)

        val x = image.left + image.width() * 0.75f
        val y = image.top + image.height() * 0.75f
        // Starting on the sticker at 0.75 and moving 0.4 of the width to the left gives 0.75 - 0.4
        // = 0.35.
        editor.drag(x, y, x - image.width() * 0.4f, y)
        assertEquals(0.35, sticker.scrollX, 1e-2)
        // Undo (9) restores where the first drag ended, 0.75 on both axes. Redo (8) then returns
        // to 0.35.
        editor.clickOption(R.id.quickOptionList, 9)
        assertEquals(0.75, sticker.scrollX, 1e-2)
        assertEquals(0.75, sticker.scrollY, 1e-2)
        editor.clickOption(R.id.quickOptionList, 8)
        assertEquals(0.35, sticker.scrollX, 1e-2)
    }

    @Test
    fun aStickerPickedInTheLibraryOfItsReplaceOptionTakesThePickedAssetInItsPlace() {
        val editor = EditorScreen.photo()
        editor.openFromMenu("imgly_tool_sticker_selection")
        editor.pickSticker(1)
        val sticker = editor.stickers.single()
        val image = editor.imageOnScreen()
        editor.drag(image.centerX(), image.centerY(), image.centerX() + image.width() / 4, image.centerY())

        // Option 14 opens the library to replace, so the next pick swaps this sticker's asset
        // instead of adding a layer.
        editor.clickOption(R.id.optionList, 14)
        editor.pickSticker(0)
        val end = System.currentTimeMillis() + 5000
        // The swap is polled for up to five seconds, with idle() each round, because the asset id
        // may change only after the click returns.
        while (sticker.currentStickerAsset.id != "imgly_sticker_emoticons_grin" && System.currentTimeMillis() < end) editor.idle()
        assertEquals(listOf(sticker), editor.stickers)
        assertEquals("imgly_sticker_emoticons_grin", sticker.currentStickerAsset.id)
        // The replaced sticker keeps its layer, its place and the options tool.
        assertEquals(0.75, sticker.scrollX, 1e-2)
        assertEquals("imgly_tool_sticker_options", editor.menu.currentToolId)
        editor.clickOption(R.id.quickOptionList, 9)
        // Undo after the swap brings the laugh asset back.
        assertEquals("imgly_sticker_emoticons_laugh", sticker.currentStickerAsset.id)
    }

    @Test
    fun withAutoSelectSpritesOffInTheConfigurationAPickedStickerIsAddedUnselected() {
        val settingsList = PhotoEditorSettingsList()
        // Turns autoSelectSprites off through the configuration map before the editor is built.
        ConfigLoader.ObjectReader(Configuration::class.java).readObjectMap(mapOf("autoSelectSprites" to false)).applyOn(settingsList)
        val editor = EditorScreen.photo(settingsList)
        editor.openFromMenu("imgly_tool_sticker_selection")
        editor.pickSticker()
        val sticker = editor.stickers.single()
        assertFalse(editor.stateHandler[LayerListSettings::class].selectedLayer === sticker)
    }

    @Test
    fun theStickerOptionsFlipUndoBringToFrontSetTheOpacityAndDelete() {
        val editor = EditorScreen.photo()
        val layers = editor.stateHandler[LayerListSettings::class]
        editor.openFromMenu("imgly_tool_sticker_selection")
        editor.pickSticker()
        val first = editor.stickers.single()
        // Quick options: add (0), delete (7), flip (4), to front (6), undo (9), redo (8).
        editor.clickOption(R.id.quickOptionList, 0)
        // The add option reopened the library, and this pick places a second layer last in the
        // list.
        editor.pickSticker()
        val second = editor.stickers.last()
        // Reselects the first sticker, so the options below act on it rather than on the new one.
        // idle() lets the selection settle.
        layers.setSelectedLayer(first)
        editor.idle()

        editor.clickOption(R.id.quickOptionList, 4)
        assertTrue(first.isHorizontalFlipped)
        editor.clickOption(R.id.quickOptionList, 9)
        assertFalse(first.isHorizontalFlipped)
        editor.clickOption(R.id.quickOptionList, 6)
        // first lay below second, and "to front" (6) makes it the top layer.
        assertTrue(layers.isTopLayer(first))

        editor.clickOption(R.id.optionList, 13)
        editor.panelView<SeekSlider>(R.id.seekBar).drag(0.25f)
        // Option 13 opens the opacity slider. A drag to a quarter gives about 0.25, within 0.05.
        assertEquals(0.25f, first.opacity, 0.05f)

        editor.clickOption(R.id.quickOptionList, 7)
        // Delete (7) removes the selected sticker, first, leaving only second.
        assertEquals(listOf(second), editor.stickers)
    }

    @Test
    fun theTintAndInkColourPanelsSetTheStickersColourAcceptKeepsItCancelRevertsIt() {
        val editor = editor()
        editor.openFromMenu("imgly_tool_sticker_selection")
        editor.pickSticker(0)
        val solid = editor.stickers.single()

        // A solid sticker offers its tint (option 1), a colorized one its ink (option 2).
        editor.clickOption(R.id.optionList, 1)
        assertEquals("imgly_tool_sticker_tint_color", editor.menu.currentToolId)
        // as? skips rows that are not colour items, so the tap goes to the first colour item that
        // is pure black.
        editor.clickItemWhere(R.id.optionList) { (it as? ColorItem)?.colorAsset?.getColor() == Color.BLACK }
        assertEquals(Color.BLACK, solid.tintColor)
        editor.menu.onAcceptClicked()
        editor.idle()
        // Accept leaves the colour panel and returns to the sticker options, with the tint kept.
        assertEquals("imgly_tool_sticker_options", editor.menu.currentToolId)
        assertEquals(Color.BLACK, solid.tintColor)

        editor.clickOption(R.id.quickOptionList, 0)
        // Index 1 of the test category is the colorized sticker, whose ink option (2) is used
        // next.
        editor.pickSticker(1)
        val colorized = editor.stickers.last()
        // The ink colour before the panel opens, to compare against after cancel.
        val ink = colorized.inkColor
        editor.clickOption(R.id.optionList, 2)
        assertEquals("imgly_tool_sticker_ink_color", editor.menu.currentToolId)
        editor.clickItemWhere(R.id.optionList) { (it as? ColorItem)?.colorAsset?.getColor() == Color.WHITE }
        assertEquals(Color.WHITE, colorized.inkColor)
        editor.menu.onCancelClicked()
        editor.idle()
        // Cancel restores the ink held before the panel opened.
        assertEquals(ink, colorized.inkColor)
    }

    @Test
    fun theConfiguredGifCategoryOpensThePickerWithItsKeyAndAPickedGifIsAdded() {
        val server = GifListServer()
        // try/finally stops the local server even when an assert fails.
        try {
            val settingsList = PhotoEditorSettingsList()
            // A category with the giphy identifier and a provider apiKey. The test later checks
            // that this key reaches the server.
            ConfigLoader.ObjectReader(Configuration::class.java).readObjectMap(mapOf("sticker" to mapOf("categories" to listOf(
                mapOf("identifier" to "imgly_sticker_category_giphy", "provider" to mapOf("apiKey" to "KEY")))))).applyOn(settingsList)
            val editor = EditorScreen.photo(settingsList)
            editor.openFromMenu("imgly_tool_sticker_selection")
            editor.clickItem(R.id.optionList, 0)

            // The category tap shows the picker as the activity's only fragment, inside
            // stickerFragmentContainer.
            val picker = editor.activity.supportFragmentManager.fragments.single() as GiphyPickerFragment
            assertEquals(View.VISIBLE, editor.panelView<View>(R.id.stickerFragmentContainer).visibility)
            val end = System.currentTimeMillis() + 15000
            // Polls for up to 15 seconds, idling the looper and sleeping 20 ms each round, until
            // the picker's adapter holds results from the server.
            while (picker.adapter.itemCount == 0 && System.currentTimeMillis() < end) {
                editor.idle()
                Thread.sleep(20)
            }
            val grid = picker.requireView().findViewById<RecyclerView>(giphy.R.id.recycler_view)
            val spec = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY)
            // Measuring and laying out the grid at exactly 500 × 500 px makes it bind its first
            // rows, so position 0 has a view holder to click.
            grid.measure(spec, spec)
            grid.layout(0, 0, 500, 500)
            grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            editor.idle()

            // The first request to the server carried the configured key as api_key.
            assertEquals("KEY", server.requests[0]["api_key"])
            val sticker = editor.stickers.single()
            // The new sticker points at the server's first trending GIF, and its asset is
            // registered in AssetConfig.
            assertTrue(sticker.currentStickerAsset.source.uri.toString().endsWith("/gif/trend-0.gif"))
            assertNotNull(editor.stateHandler[AssetConfig::class].findAsset(ImageStickerAsset::class.java, sticker.currentStickerAsset.id))

            // Drawn, the sticker reads the served 8 x 4 GIF and finds its subject.
            editor.drawStickers()
            // After the draw, the 8 × 4 GIF gives serializeAspect 8 / 4 = 2.0.
            assertEquals(2.0, sticker.serializeAspect, 1e-6)
            // Option 15 turns on background removal for this sticker.
            editor.clickOption(R.id.optionList, 15)
            assertTrue(sticker.removeBackground)
        } finally {
            server.stop()
        }
    }

    @Test
    fun theWeatherStickerDrawsItsThumbnailInTheLibraryAndItsPictureWhenPlaced() {
        // The sticker draws on worker threads, where what it throws would end the app: it is collected here.
        val thrown = java.util.Collections.synchronizedList(ArrayList<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Replaces the process-wide handler so any uncaught throwable is recorded instead of
        // ending the run. The finally block puts the old handler back.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown.add(e) }
        try {
            val editor = EditorScreen.photo()
            editor.openFromMenu("imgly_tool_sticker_selection")
            // The smart category's row (the third) shows its first sticker, the black weather sticker.
            editor.clickItemWhere(R.id.optionList) { (it as AbstractIdItem).id == "imgly_sticker_category_smart" }
            // Position 2 is the smart category's row, and its thumbnail image view is watched.
            val row = editor.panelView<RecyclerView>(R.id.optionList).findViewHolderForAdapterPosition(2)!!.itemView
            val thumbnail = row.findViewById<ImageView>(R.id.image)
            val end = System.currentTimeMillis() + 5000
            // The loop stops when the thumbnail has a drawable, when anything was thrown, or after
            // five seconds.
            while (thumbnail.drawable == null && thrown.isEmpty() && System.currentTimeMillis() < end) editor.idle()
            assertNotNull(thumbnail.drawable)

            // Placed, its layer loads the 1024 x 1047 picture on its own thread when the editor draws.
            editor.clickItemWhere(R.id.stickerList) { (it as AbstractIdItem).id == "imgly_smart_sticker_weather_top_black" }
            editor.drawStickers()
            // The placed layer's aspect is width over height, 1024 / 1047 ≈ 0.978.
            assertEquals(1024.0 / 1047, editor.stickers.single().serializeAspect, 1e-6)
            // No worker thread threw while drawing the thumbnail or the picture.
            assertEquals(listOf<Throwable>(), thrown)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    /** A custom category's page, as the GIF picker is: a tap on it gives the smile as a new sticker's source. */
    class SmilePage : StickerFragment() {
        /**
         * A plain view fills the page, and its click calls the inherited listener with the smile
         * source.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View = View(inflater.context)
            .apply { setOnClickListener { listener.onSourceChanged(ImageSource.create(R.drawable.imgly_sticker_emoticons_smile)) } }
    }

    @Test
    fun aStickerFromACustomCategoryOffersBackgroundRemovalOnceDrawnAndAClickTurnsItOn() {
        val settingsList = PhotoEditorSettingsList()
        // The library holds only this custom category, which shows SmilePage.
        settingsList.getSettingsModel(UiConfigSticker::class.java).setStickerLists(listOf(CustomStickerCategoryItem("page", SmilePage::class.java, "Page", smile)))
        val editor = EditorScreen.photo(settingsList)
        editor.openFromMenu("imgly_tool_sticker_selection")
        editor.clickItem(R.id.optionList, 0)
        // The page is the only fragment. Clicking its view passes the smile on, and a sticker is
        // added.
        editor.activity.supportFragmentManager.fragments.single().requireView().performClick()
        editor.idle()

        // The editor draws a frame: the temporary sticker loads its picture on its own thread and finds its subject.
        editor.drawStickers()

        // Option 15 is clicked after the draw above, once the picture has loaded.
        editor.clickOption(R.id.optionList, 15)
        assertTrue(editor.stickers.single().removeBackground)
        // The clicked option shows as activated in the option list.
        assertTrue((editor.panelView<RecyclerView>(R.id.optionList).adapter as ItemListAdapter).data.any { it is ActivatableOption && it.activated })
    }
}
