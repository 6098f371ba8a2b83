/*
 * Covers the video editor's composition tool: its clip list, adding a clip through the system
 * picker, reordering clips by dragging, and exporting the composition. Three top-level helpers
 * serve the tests. composer finds the clip list inside the open tool and gives it an id. addClip
 * registers a fake video track with Robolectric's media extractor and answers the picker with that
 * track. dragRow feeds a long press and drag into the list. Every helper needs the composition
 * tool to be open first, because composer searches the last child of the tool container.
 */
package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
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
import result.ExportResult

/** The composition tool's clip list (it has no id in the layout: it gets one, so that clickItem finds it). */
internal fun EditorScreen.composer(): VideoComposerView {
    // This is a depth-first search: it returns the view itself if it is a VideoComposerView,
    // otherwise the first match among its children, otherwise null.
    fun find(view: View): VideoComposerView? = view as? VideoComposerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
    // The id is generated only while it is still NO_ID, so later calls keep the same id and
    // clickItem finds the same view each time.
    return find(toolContainer.getChildAt(toolContainer.childCount - 1))!!.apply { if (id == View.NO_ID) id = View.generateViewId() }
}

/** Picks a clip of [seconds] (64x48 at 10 fps, as the sample) through the composition's add item. */
private fun EditorScreen.addClip(name: String, seconds: Long) {
    val videos = stateHandler[VideoCompositionSettings::class].videos
    // The count before the click serves twice: it is the add item's position, since the add item
    // follows the clips, and it is the size that the wait below watches for change.
    val count = videos.size
    clickItem(composer().id, count)
    // The add item is expected to start an activity for result, and the shadow hands back that
    // intent so the reply below can answer it.
    val pick = shadowOf(activity).nextStartedActivityForResult
    val clip = Uri.parse("file:///media/$name.mp4")
    val format = MediaFormat.createVideoFormat("video/avc", 64, 48).apply {
        setFloat(MediaFormat.KEY_FRAME_RATE, 10f)
        // The duration is in microseconds, so a 3 s clip is stored as 3 000 000.
        setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L)
    }
    // The track is registered before the result is delivered, so an extractor opened on the clip's
    // uri finds this format.
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), clip, emptyMap()), format, ByteArray(16))
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(clip))
    val end = System.currentTimeMillis() + 5000
    // The clip is added only after the result arrives, so idle repeats until the list grows or 5 s
    // pass. On timeout the helper returns quietly and the test's own assertions fail.
    while (videos.size == count && System.currentTimeMillis() < end) idle()
}

/** Long-presses row [from] of the composition's list and drags it until its right edge passes row [to]'s, then lifts it. */
private fun EditorScreen.dragRow(from: Int, to: Int) {
    val list = composer()
    val row = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView }
    val x = row(from).left + row(from).width / 2f
    val y = row(from).top + row(from).height / 2f
    // This distance puts the dragged row's right edge 2 px past the target's right edge. For
    // example, with 100 px rows side by side, dragging row 1 onto row 2 gives dx = 102.
    val dx = row(to).right - row(from).right + 2f
    val down = SystemClock.uptimeMillis()
    // All four events share one down time, so they form a single gesture: down, a half-way move, a
    // full move, then up.
    for ((action, dxi) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx / 2, MotionEvent.ACTION_MOVE to dx, MotionEvent.ACTION_UP to dx)) {
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dxi, y, 0)
        list.dispatchTouchEvent(event)
        event.recycle()
        // The 600 ms waits after the down and after each move outlast the platform's default
        // long-press timeout, so the drag can begin. The second after the up lets the drop settle.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(if (action == MotionEvent.ACTION_UP) 1000 else 600))
    }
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
        // The count is the sample's one clip plus the add item.
        assertEquals(2, adapter.itemCount)
        // The entry holds the very video object from the composition settings, not a copy.
        assertSame(composition.videos.single(), (adapter.getEntityAt(0) as VideoComposerView.VideoItem).video)

        // Without a video library the add item opens the system's picker; the picked video joins the composition.
        editor.clickItem(editor.composer().id, 1)
        val pick = shadowOf(editor.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val clip = Uri.parse("file:///media/picked.mp4")
        // The clip is 640 x 360 and lasts 3 000 000 µs, that is 3 s; no frame rate is set here.
        val format = MediaFormat.createVideoFormat("video/avc", 640, 360).apply { setLong(MediaFormat.KEY_DURATION, 3_000_000L) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), clip, emptyMap()), format, ByteArray(16))
        shadowOf(editor.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(clip))
        val end = System.currentTimeMillis() + 5000
        while (composition.videos.size < 2 && System.currentTimeMillis() < end) editor.idle()
        assertEquals(clip, composition.videos[1].videoSource.uri)
        // The list now reads clip, clip, add item.
        assertEquals(3, adapter.itemCount)
        assertTrue(adapter.getEntityAt(2) is VideoComposerView.VideoAddItem)

    }

    @Test
    fun aClipDraggedOntoAnotherTakesItsPlaceAndOneDraggedOntoTheAddItemStays() {
        val editor = EditorScreen.video()
        val videos = editor.stateHandler[VideoCompositionSettings::class].videos
        editor.openFromMenu("imgly_tool_composition")
        editor.addClip("b", 3)
        editor.addClip("c", 1)
        // a is the sample, b the 3 s clip and c the 1 s clip, in the order they were added.
        val (a, b, c) = videos.toList()
        editor.dragRow(1, 2)
        // Dragging b past c swaps the two.
        assertEquals(listOf(a, c, b), videos)
        // Row 3 is the add item. Dropping b on it leaves the order unchanged.
        editor.dragRow(2, 3)
        assertEquals(listOf(a, c, b), videos)
    }

    @Test
    fun savingAfterAddingAClipExportsTheComposition() {
        val editor = EditorScreen.video()
        editor.openFromMenu("imgly_tool_composition")
        editor.addClip("b", 3)
        // The title accept is pressed once before the export permissions are granted and once
        // after. Only the second press is followed by the wait for the activity to finish.
        editor.activity.findViewById<View>(jp.forkiz.app.R.id.titleAcceptButton).performClick()
        editor.idle()
        shadowOf(editor.activity.application).grantPermissions(*permission.PermissionHelper.exportPermissions)
        editor.activity.findViewById<View>(jp.forkiz.app.R.id.titleAcceptButton).performClick()
        val end = System.currentTimeMillis() + 20000
        while (!editor.activity.isFinishing && System.currentTimeMillis() < end) editor.idle()
        val result = ExportResult.fromIntent(shadowOf(editor.activity).resultIntent)!!
        assertEquals(ExportResult.Status.EXPORT_DONE, result.status)
        // 5 s: 50 frames at 10 fps, and the sound in buffers of 1024 stereo 16-bit samples at 48 kHz.
        assertEquals(50L * 64 * 48 * 3 / 2 + (5 * 48000 + 1023) / 1024 * 4096, java.io.File(result.resultUri!!.path!!).length())
    }
}
