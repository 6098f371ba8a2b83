package ly.img.android.pesdk.ui.panels

import android.media.MediaFormat
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.VideoClipItem
import ly.img.android.pesdk.ui.panels.item.VideoClipList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import uiresources.ResourceIds
import videolibrary.ViewIds

@RunWith(RobolectricTestRunner::class)
class VideoLibraryToolPanelTest {

    @After
    fun tearDown() = ShadowMediaExtractor.reset()

    private fun clip(name: String): VideoClipItem {
        val uri = Uri.parse("file:///media/$name.mp4")
        val format = MediaFormat.createVideoFormat("video/avc", 640, 360).apply {
            setLong(MediaFormat.KEY_DURATION, 4_000_000L)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, emptyMap()), format, ByteArray(16))
        return VideoClipItem(name, VideoSource.create(uri), null)
    }

    @Test
    fun theLibraryListsTheClipsOfACategoryAndATapAddsOneToTheComposition() {
        val settingsList = VideoEditorSettingsList()
        settingsList.getSettingsModel(UiConfigVideoLibrary::class.java).videoClipLists.add(
            VideoClipList("imgly_video_category_city", "City", null, listOf(clip("street"), clip("tram")))
        )
        PanelTestActivity.register("imgly_tool_video_library" to VideoLibraryToolPanel::class.java)
        val editor = PanelTestActivity.start(settingsList)
        val handler = editor.stateHandler
        val composition = handler[VideoCompositionSettings::class]

        // Opened as the composer's add item opens it: only with the feature and a clip list.
        assertTrue(VideoLibraryToolPanel.openIfEnabled(handler))
        editor.awaitTopPanel()
        assertEquals("imgly_tool_video_library", handler[UiStateMenu::class].currentToolId)

        // The category row shows the category; picked, the grid shows its clips.
        editor.clickItem(ResourceIds.optionList, 0)
        val grid = editor.panelView<RecyclerView>(ViewIds.grid).adapter as ItemListAdapter
        assertEquals(listOf("street", "tram"), (0 until grid.itemCount).map { (grid.getEntityAt(it) as VideoClipItem).id })

        // A tap on a clip adds it to the composition and leaves the library.
        editor.clickItem(ViewIds.grid, 1)
        val end = System.currentTimeMillis() + 5000
        while (composition.videos.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            editor.idle()
        }
        assertEquals(1, composition.videos.size)
        assertEquals(Uri.parse("file:///media/tram.mp4"), composition.videos[0].source.uri)
        assertEquals(4_000_000_000L, composition.videos[0].duration)
        assertEquals("imgly_tool_mainmenu", handler[UiStateMenu::class].currentToolId)
    }
}
