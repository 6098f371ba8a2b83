/*
 * Checks that opening the audio tool with no overlay track leads to the audio gallery, and that
 * tapping a gallery track makes its asset the overlay. The settings list registers an
 * AudioTrackAsset in AssetConfig and lists it under one category in UiConfigAudio by the same id.
 * The overlay starts with level 0.5 and a 2 s start so that the later reset to 0 is visible.
 * EditorScreen starts the video editor, and its menu state reports the current tool.
 */
package ly.img.android.pesdk.ui.panels

import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.VideoEditorSettingsList
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioGalleryToolPanelTest {

    @Test
    fun theAudioToolWithoutATrackOpensTheGalleryWhoseTracksBecomeTheOverlay() {
        val settings = VideoEditorSettingsList()
        // The id must match the AudioTrackItem's id below; the row's label is expected to show
        // this asset's title, "Song".
        val song = AudioTrackAsset("my_song", AudioSource.create(Uri.parse("file:///media/song.mp3")), "Song", "Singer")
        settings.getSettingsModel(AssetConfig::class.java).addAssets(song)
        settings.getSettingsModel(UiConfigAudio::class.java).audioTrackLists.add(
            AudioTrackCategoryItem("my_category", "Mine", listOf(AudioTrackItem("my_song", null)))
        )
        val overlay = settings.getSettingsModel(AudioOverlaySettings::class.java)
        overlay.setAudioLevel(0.5f)
        // 2_000_000_000 ns is 2 s, a nonzero start that the tap is expected to reset to 0.
        overlay.startInNanoseconds = 2_000_000_000L

        // The audio tool without a track opens the gallery on top of itself.
        val editor = EditorScreen.video(settings)
        editor.openFromMenu("imgly_tool_audio_overlay_options")
        // Asking for the options tool lands on the gallery instead, because no track is set yet.
        assertEquals("imgly_tool_audio_gallery", editor.menu.currentToolId)
        // The first category is open: its track is shown by the title of its asset.
        val tracks = editor.panelView<RecyclerView>(R.id.audioTrackList)
        assertEquals(1, tracks.adapter!!.itemCount)
        editor.clickItem(R.id.audioTrackList, 0)
        assertEquals("Song", tracks.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.label).text.toString())

        // The tap loads the track in the background and makes it the overlay from its start.
        val end = System.currentTimeMillis() + 5000
        // The track is loaded off the main thread, so the main looper is pumped until the overlay
        // is set or 5 s pass; on timeout the assertSame below fails.
        while (overlay.audioOverlay == null && System.currentTimeMillis() < end) editor.idle()
        assertSame(song, overlay.audioOverlay)
        assertEquals(0L, overlay.startInNanoseconds)
        assertEquals(0f, overlay.getAudioLevel())
        // Loading must be finished, not just started, once the overlay is set.
        assertFalse(editor.stateHandler[ProgressState::class].isLoading)
    }
}
