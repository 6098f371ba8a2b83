/*
 * Base fragment for playback screens that stores callbacks and a state provider supplied from
 * outside, leaving play, pause and stop to subclasses. Its StateHandler comes from the host
 * activity, so getStateHandler works only while the fragment is attached to an activity that
 * implements StateHandlerProvider.
 */
package app.media.playback

import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.StateHandlerProvider

abstract class AbstractPlaybackFragment : Fragment(), StateHandlerProvider {
    enum class PlaybackState {
        PLAY,
        PAUSED,
        STOPPED
    }

    /**
     * error throws IllegalStateException when activity is null or does not implement
     * StateHandlerProvider.
     */
    override fun getStateHandler(): StateHandler {
        return (activity as? StateHandlerProvider)?.stateHandler
            ?: error("StateHandler only available the fragment is added to its container")
    }

    /**
     * Callbacks start as no-ops, and each setter replaces the previous one.
     */
    private var onPlayRequestedCallback: () -> Unit = {}
    private var onStateChangedCallback: (PlaybackState) -> Unit = {}
    private var onAudioTrackSelectedCallback: (AudioTrackAsset, Boolean) -> Unit = { _, _ -> }

    /**
     * Reports STOPPED until setPlaybackStateProvider replaces it.
     */
    private var playbackStateProvider: () -> PlaybackState = { PlaybackState.STOPPED }

    fun setPlaybackStateProvider(getCurrentState: () -> PlaybackState) {
        playbackStateProvider = getCurrentState
    }

    fun setOnPlayRequested(callback: () -> Unit) {
        onPlayRequestedCallback = callback
    }

    fun setOnStateChanged(callback: (PlaybackState) -> Unit) {
        onStateChangedCallback = callback
    }

    fun setOnAudioTrackSelected(callback: (AudioTrackAsset, Boolean) -> Unit) {
        onAudioTrackSelectedCallback = callback
    }

    abstract fun play()

    abstract fun pause()

    abstract fun stop()
}
