package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.widgets.VideoComposerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/** The composition tool's clip list (it has no id in the layout: it gets one, so that clickItem finds it). */
internal fun EditorScreen.composer(): VideoComposerView {
    fun find(view: View): VideoComposerView? = view as? VideoComposerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
    return find(toolContainer.getChildAt(toolContainer.childCount - 1))!!.apply { if (id == View.NO_ID) id = View.generateViewId() }
}

@RunWith(RobolectricTestRunner::class)
class VideoCompositionToolPanelTest {

    @Test
    fun theListShowsTheClipsAndAVideoPickedByTheAddItemJoinsTheComposition() {
        val editor = EditorScreen.video()
        val composition = editor.stateHandler[VideoCompositionSettings::class]
        editor.openFromMenu("imgly_tool_composition")
        // The list shows the sample's clip, then the add item.
        val adapter = editor.composer().adapter as ItemListAdapter
        assertEquals(2, adapter.itemCount)
        assertSame(composition.videos.single(), (adapter.getEntityAt(0) as VideoComposerView.VideoItem).video)

        // Without a video library the add item opens the system's picker; the picked video joins the composition.
        editor.clickItem(editor.composer().id, 1)
        val pick = shadowOf(editor.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val clip = Uri.parse("file:///media/picked.mp4")
        val format = MediaFormat.createVideoFormat("video/avc", 640, 360).apply { setLong(MediaFormat.KEY_DURATION, 3_000_000L) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), clip, emptyMap()), format, ByteArray(16))
        shadowOf(editor.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(clip))
        val end = System.currentTimeMillis() + 5000
        while (composition.videos.size < 2 && System.currentTimeMillis() < end) editor.idle()
        assertEquals(clip, composition.videos[1].videoSource.uri)
        assertEquals(3, adapter.itemCount)
        assertTrue(adapter.getEntityAt(2) is VideoComposerView.VideoAddItem)

    }
}
