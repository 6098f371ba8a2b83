/*
 * Drives an AudioPlayWindowSliderView through a real video editor screen under Robolectric. A 30
 * second raw-PCM track is registered with the shadow extractor, decoded by a pass-through shadow
 * codec, set as the audio overlay, and then the audio overlay options tool is opened. Synthetic
 * touch sequences on the slider check two things: dragging left delays
 * AudioOverlaySettings.startInNanoseconds by the dragged distance times the time per pixel, and
 * dragging right stops at a small negative start. The expected values come from the view's own
 * width, its display density and the video duration, so they hold for whatever size layout gives
 * the slider.
 */
package ly.img.android.pesdk.ui.widgets

import android.media.MediaFormat
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.panels.EditorScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioPlayWindowSliderViewTest {

    /**
     * The shadow codec and extractor registrations are static, so they are cleared after each test
     * to keep one test's fake media out of the next.
     */
    @After
    fun tearDown() {
        ShadowMediaCodec.clearCodecs()
        ShadowMediaExtractor.reset()
    }

    /**
     * Depth-first search below the receiver. Each child is tested before its own children are
     * searched, so the first match in that order wins. The receiver itself is never tested, and
     * null comes back when nothing matches.
     */
    private fun <T : View> ViewGroup.find(type: Class<T>): T? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (type.isInstance(child)) return type.cast(child)
            (child as? ViewGroup)?.find(type)?.let { return it }
        }
        return null
    }

    @Test
    fun draggingTheWaveformMovesTheOverlayStart() {
        // A 30 second track of 8 kHz mono PCM, decoded by a pass-through codec.
        ShadowMediaCodec.addDecoder("audio/raw", ShadowMediaCodec.CodecConfig(512, 512) { input, output -> output.put(input) })
        // The same URI both registers the fake track below and builds the AudioSource, which is
        // what ties the overlay to that track.
        val uri = Uri.parse("file:///media/song.raw")
        // KEY_DURATION is in microseconds, so 30_000_000 is 30 s.
        val format = MediaFormat.createAudioFormat("audio/raw", 8000, 1).apply { setLong(MediaFormat.KEY_DURATION, 30_000_000L) }
        // 2 bytes per 16-bit sample × 8000 samples per second × 30 s of one channel gives 480,000
        // bytes, all zero, so the track is silent.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, emptyMap()), format, ByteArray(2 * 8000 * 30))

        val settings = VideoEditorSettingsList()
        val overlay = settings.getSettingsModel(AudioOverlaySettings::class.java)
        // The overlay is set on the settings before the editor screen is built from them.
        overlay.audioOverlay = AudioTrackAsset("song", AudioSource.create(uri), "Song", "Singer")
        val editor = EditorScreen.video(settings)
        editor.openFromMenu("imgly_tool_audio_overlay_options")
        // The options tool's view is the newest child of the tool container. If that view holds no
        // slider, the !! fails the test with a NullPointerException.
        val window = (editor.toolContainer.getChildAt(editor.toolContainer.childCount - 1) as ViewGroup).find(AudioPlayWindowSliderView::class.java)!!
        assertEquals(overlay.audioOverlay!!.audioSource, window.audioSource)

        // The video (the sample's 2 s) fills two thirds of the width: dragging left by a third of
        // the width starts the overlay a third of the width worth of time later.
        val nanosPerPixel = editor.stateHandler[VideoState::class].duration / (window.width * 2 / 3.0)
        val y = window.height / 2f
        // Maps a fraction of the slider width to an x coordinate, so the gestures scale with the
        // width the view was given.
        val x = { part: Double -> (window.width * part).toFloat() }
        val t = SystemClock.uptimeMillis()
        // One down, two moves and an up, 300 ms apart, all sharing one down time. Each event is
        // recycled right after it is dispatched.
        listOf(
            MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x(0.9), y, 0),
            MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x(0.75), y, 0),
            MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x(0.6), y, 0),
            MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x(0.6), y, 0)
        ).forEach { window.dispatchTouchEvent(it); it.recycle() }
        // The finger moved 0.3 of the width to the left. In the 900 px example that is 270 px ×
        // 3.33 ms ≈ 0.9 s, with one pixel's worth of time as tolerance.
        assertEquals((x(0.9) - x(0.6)) * nanosPerPixel, overlay.startInNanoseconds.toDouble(), nanosPerPixel)

        // Dragged far right, it stops ten pixels (the scroll margin) before the audio begins.
        listOf(
            MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_DOWN, x(0.1), y, 0),
            MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_MOVE, x(0.5), y, 0),
            MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_MOVE, x(0.9), y, 0),
            MotionEvent.obtain(t, t + 1900, MotionEvent.ACTION_UP, x(0.9), y, 0)
        ).forEach { window.dispatchTouchEvent(it); it.recycle() }
        // The margin is ten pixels times the display density, and the tolerance is a tenth of a
        // pixel's time.
        assertEquals(-10 * nanosPerPixel * window.resources.displayMetrics.density, overlay.startInNanoseconds.toDouble(), nanosPerPixel / 10)
    }
}
