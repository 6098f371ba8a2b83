/*
 * Checks the audio overlay options tool on a video editor whose overlay already holds a track
 * starting at 1 s. The title label is expected to join the asset's title and artist. The level
 * slider is dragged with hand-built touch events and the stored level is checked. Then the second
 * option row is clicked to remove the track, and the test checks that track, start and level are
 * cleared and the main menu is current again.
 */
package ly.img.android.pesdk.ui.panels

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioOverlayOptionsToolPanelTest {

    @Test
    fun theToolSetsTheLevelAndRemovesTheTrack() {
        val settings = VideoEditorSettingsList()
        val overlay = settings.getSettingsModel(AudioOverlaySettings::class.java)
        overlay.audioOverlay = AudioTrackAsset("song", AudioSource.create(Uri.parse("file:///media/song.raw")), "Song", "Singer")
        overlay.startInNanoseconds = 1_000_000_000L
        val editor = EditorScreen.video(settings)
        editor.openFromMenu("imgly_tool_audio_overlay_options")
        assertEquals("Song – Singer", editor.panelView<TextView>(R.id.titleLabel).text.toString())

        // The level slider dragged to its right end mixes the overlay at full level.
        val slider = editor.panelView<SeekSlider>(R.id.seekSlider)
        // Every touch point lies on the slider's vertical middle.
        val y = slider.height / 2f
        val t = SystemClock.uptimeMillis()
        // All events share one down time and step 10 ms apart, moving from the centre through
        // three quarters to the full width; each event is recycled once dispatched.
        listOf(
            MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.width / 2f, y, 0),
            MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, slider.width * 0.75f, y, 0),
            MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, slider.width.toFloat(), y, 0),
            MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, slider.width.toFloat(), y, 0)
        ).forEach { slider.dispatchTouchEvent(it); it.recycle() }
        // Ending at x equal to the slider's width is the right end of its range, so the level is
        // expected to be exactly 1.
        assertEquals(1f, overlay.getAudioLevel(), 0f)

        // Remove: no track, its start and level back to 0, and the tool is left.
        editor.clickItem(R.id.optionList, 1)
        assertNull(overlay.audioOverlay)
        assertEquals(0L, overlay.startInNanoseconds)
        assertEquals(0f, overlay.getAudioLevel(), 0f)
        assertEquals("imgly_tool_mainmenu", editor.menu.currentToolId)
    }
}
