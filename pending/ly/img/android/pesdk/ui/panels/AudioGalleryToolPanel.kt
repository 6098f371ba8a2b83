package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.utils.ThreadUtils

class AudioGalleryToolPanel {

    /**
     * Caches the audio source of the new track in the background, then applies the track on the
     * main thread.
     */
    class AudioLoadRunnable(private val asset: AudioTrackAsset?,
                            private val panel: AudioGalleryToolPanel,
                            private val keepState: Boolean) : Runnable {
        override fun run() {
            asset?.audioSource?.cacheUriIfNeeded(panel.stateHandler)

            // Read before pausing so the main-thread step can resume playback for the new track.
            val isPlaying = panel.playerState.isPlaying()
            if (!keepState && isPlaying) panel.playerState.pause()

            // Settings and player changes run on the main thread after caching finishes.
            ThreadUtils.runOnMainThread {
                if (!keepState) {
                    panel.audioOverlaySettings.setStartTime(0L)
                    panel.audioOverlaySettings.setAudioTrackAsset(asset)
                    panel.audioOverlaySettings.setPlaybackPosition(0f)
                }

                @Suppress("UNNECESSARY_SAFE_CALL")
                if (panel.audioOverlaySettings.getAudioTrackAsset() == null) {
                    panel.uiStateMenu.returnToGround()
                } else {
                    panel.playerState.seekTo(0L)
                    if (isPlaying) {
                        panel.playerState.play()
                    }
                }

                // Loading is hidden in both branches.
                panel.loadingState.showLoading(show = false)
            }
        }

    }
}
