package ly.img.android.pesdk.ui.widgets

import android.media.MediaFormat
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.PanelTestActivity
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel
import ly.img.android.pesdk.ui.panels.awaitTopPanel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoComposerViewTest {

    @After
    fun tearDown() = ShadowMediaExtractor.reset()

    private fun clip(name: String): Uri = Uri.parse("file:///media/$name.mp4").also { uri ->
        val format = MediaFormat.createVideoFormat("video/avc", 640, 360).apply { setLong(MediaFormat.KEY_DURATION, 3_000_000L) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, emptyMap()), format, ByteArray(16))
    }

    private fun find(view: View): VideoComposerView? = when (view) {
        is VideoComposerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theComposerShowsOneItemPerClipAndTheAddItemAndATapOpensTheClipsTrim() {
        PanelTestActivity.register(
            "imgly_tool_composition" to VideoCompositionToolPanel::class.java,
            "imgly_tool_composition_trim" to VideoCompositionTrimToolPanel::class.java
        )
        val editor = PanelTestActivity.start(VideoEditorSettingsList())
        val handler = editor.stateHandler
        val composition = handler[VideoCompositionSettings::class]
        composition.addVideo(VideoPart(clip("one")))
        composition.addVideo(VideoPart(clip("two")))
        handler[UiStateMenu::class].pushToolById("imgly_tool_composition")
        editor.awaitTopPanel()
        editor.idle()
        val composer = find(editor.toolContainer)!!
        val adapter = composer.adapter as ItemListAdapter
        assertEquals(3, adapter.itemCount)
        assertSame(composition.videos[0], (adapter.getEntityAt(0) as VideoComposerView.VideoItem).video)
        assertTrue(adapter.getEntityAt(2) is VideoComposerView.VideoAddItem)

        // A clip added to the composition shows up before the add item.
        composition.addVideo(VideoPart(clip("three")))
        assertEquals(4, adapter.itemCount)
        assertSame(composition.videos[2], (adapter.getEntityAt(2) as VideoComposerView.VideoItem).video)

        // A tap on a clip opens its trim.
        composer.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        composer.layout(0, 0, 2000, 200)
        composer.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        editor.idle()
        assertEquals("imgly_tool_composition_trim", handler[UiStateMenu::class].currentToolId)
        assertSame(composition.videos[1], handler[VideoState::class].video)
    }
}
