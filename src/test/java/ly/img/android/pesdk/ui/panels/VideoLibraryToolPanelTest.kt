/*
 * Checks three things about the video library. A clip list added to its settings makes the
 * composition's add item open the library instead of the picker. Picking the category row fills
 * the grid with that category's clips. Tapping a clip adds it to the composition and returns
 * there. The clip helper registers a 4 s, 640 x 360 track for each uri with Robolectric's media
 * extractor before building the item, so the clip's format is found when it is added.
 */
package ly.img.android.pesdk.ui.panels

import android.media.MediaFormat
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.panels.item.VideoClipItem
import ly.img.android.pesdk.ui.panels.item.VideoClipList
import org.junit.Assert.assertEquals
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
        // The list is added before EditorScreen.video builds the editor from these settings.
        settingsList.getSettingsModel(UiConfigVideoLibrary::class.java).videoClipLists.add(
            VideoClipList("imgly_video_category_city", "City", null, listOf(clip("street"), clip("tram")))
        )
        val editor = EditorScreen.video(settingsList)
        val composition = editor.stateHandler[VideoCompositionSettings::class]

        // With a clip list the composition's add item opens the library.
        editor.openFromMenu("imgly_tool_composition")
        // Position 1 is the add item, which follows the sample's clip.
        editor.clickItem(editor.composer().id, 1)
        assertEquals("imgly_tool_video_library", editor.menu.currentToolId)

        // The category row shows the category; picked, the grid shows its clips.
        editor.clickItem(ResourceIds.optionList, 0)
        val grid = editor.panelView<RecyclerView>(ViewIds.grid).adapter as ItemListAdapter
        assertEquals(listOf("street", "tram"), (0 until grid.itemCount).map { (grid.getEntityAt(it) as VideoClipItem).id })

        // A tap on a clip adds it after the sample and goes back to the composition.
        editor.clickItem(ViewIds.grid, 1)
        val end = System.currentTimeMillis() + 5000
        // The clip is added asynchronously, so the loop idles for up to 5 s until the second clip
        // appears.
        while (composition.videos.size < 2 && System.currentTimeMillis() < end) editor.idle()
        assertEquals(Uri.parse("file:///media/tram.mp4"), composition.videos[1].source.uri)
        // The track's 4 000 000 µs reads back here as 4 000 000 000.
        assertEquals(4_000_000_000L, composition.videos[1].duration)
        // A further idle lets the tool switch back to the composition after the clip is added.
        editor.idle()
        assertEquals("imgly_tool_composition", editor.menu.currentToolId)
    }
}
