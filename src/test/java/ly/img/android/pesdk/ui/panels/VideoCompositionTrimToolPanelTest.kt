package ly.img.android.pesdk.ui.panels

import android.media.MediaFormat
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import composition.ViewIds
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.TrimSlider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoCompositionTrimToolPanelTest {

    @After
    fun tearDown() = ShadowMediaExtractor.reset()

    /** A video of ten seconds at this uri. */
    private fun clip(name: String): Uri = Uri.parse("file:///media/$name.mp4").also { uri ->
        val format = MediaFormat.createVideoFormat("video/avc", 640, 360).apply {
            setFloat(MediaFormat.KEY_FRAME_RATE, 30f)
            setLong(MediaFormat.KEY_DURATION, 10_000_000L)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, emptyMap()), format, ByteArray(16))
    }

    private fun drag(slider: TrimSlider, fromX: Float, toX: Float) {
        val y = slider.height / 2f
        val t = SystemClock.uptimeMillis()
        listOf(
            MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0),
            MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0),
            MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0)
        ).forEach { slider.dispatchTouchEvent(it); it.recycle() }
    }

    @Test
    fun theSliderTrimsTheSelectedClipAndAcceptKeepsItInItsPlace() {
        PanelTestActivity.register("imgly_tool_composition_trim" to VideoCompositionTrimToolPanel::class.java)
        val editor = PanelTestActivity.start(VideoEditorSettingsList())
        val handler = editor.stateHandler
        val composition = handler[VideoCompositionSettings::class]
        val videoState = handler[VideoState::class]
        composition.addVideo(VideoPart(clip("first")))
        composition.addVideo(VideoPart(clip("second")))
        val second = composition.videos[1]

        // As the composer view does on a tap on a clip: the clip is selected and the tool opened.
        videoState.video = second
        handler[UiStateMenu::class].pushToolById("imgly_tool_composition_trim")
        editor.awaitTopPanel()
        val slider = editor.panelView<TrimSlider>(ViewIds.trimSlider)
        assertSame(second, slider.selectedVideo)

        val knob = 10 * slider.resources.displayMetrics.density
        val xAt = { seconds: Double ->
            val left = slider.paddingLeft + knob
            val right = slider.width - slider.paddingRight - knob
            (left + (right - left) * seconds / 10).toFloat()
        }
        drag(slider, xAt(0.0), xAt(2.5))
        drag(slider, xAt(10.0), xAt(8.0))
        assertEquals(2_500_000_000.0, second.startTime.toDouble(), 2e7)
        assertEquals(8_000_000_000.0, second.endTime.toDouble(), 2e7)
        // The composition follows: the first clip is untouched, the whole is 15.5 s long.
        assertEquals(0L, composition.videos[0].startTime)
        assertEquals(15_500_000_000.0, videoState.duration.toDouble(), 4e7)

        // The accept option of the quick options closes the tool and hands back the clip, which
        // stays the second part of the composition, trimmed.
        editor.clickItemWhere(ViewIds.quickOptionListView) { (it as? OptionItem)?.id == 3 }
        assertEquals("imgly_tool_mainmenu", handler[UiStateMenu::class].currentToolId)
        assertEquals(2, composition.videos.size)
        assertSame(second, composition.videos[1])
        assertEquals(2_500_000_000.0, second.startTime.toDouble(), 2e7)
        assertNull(videoState.video)
    }
}
