/*
 * Shows an audio gallery as two horizontal lists, categories from the audio config and the tracks
 * of the opened category, and opens first the category that holds the current overlay. Clicks on
 * either list come back through onItemClick, which opens a category or looks up the clicked
 * track's asset and hands it to selectTrack. selectTrack starts loading and runs AudioLoadRunnable
 * on a background task; it caches the source, stops playback, then on the main thread swaps the
 * overlay, rewinds, resumes and ends loading. The editor pause, resume and shutdown hooks share
 * playingBeforePause, so playback restarts only if a pause stopped it.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import app.license.Feature
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.R
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.ItemListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AudioTrackCategoryItem
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.AnimatorEndListener
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The audio gallery ("imgly_tool_audio_gallery"): the categories of [UiConfigAudio.audioTrackLists];
 * a category shows its tracks, and a picked track becomes the audio overlay, loaded in the background.
 */
open class AudioGalleryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), ItemListAdapter.ItemClickListener {
    /**
     * AudioLoadRunnable reads the first four of these states through its panel reference.
     */
    val playerState: VideoState = stateHandler[VideoState::class]
    val audioOverlaySettings: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
    val loadingState: ProgressState = stateHandler[ProgressState::class]
    private val uiConfigAudio: UiConfigAudio = stateHandler[UiConfigAudio::class]
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]

    /**
     * Held only from onAttached until onDetached, which sets both back to null.
     */
    private var categoryListView: HorizontalListView? = null
    private var trackListView: HorizontalListView? = null
    /**
     * The adapters are fields, not views, so they exist before onAttached and keep their data
     * after onDetached.
     */
    private val categoryAdapter = ItemListAdapter()
    private val trackAdapter = ItemListAdapter()
    /**
     * True only while playback is stopped by onEditorPause; onEditorResume and onEditorShutdown
     * clear it.
     */
    private var playingBeforePause = false

    final override fun feature() = Feature.AUDIO

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_audio_gallery

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        trackListView = panelView.findViewById<HorizontalListView>(R.id.audioTrackList).also {
            // Both adapters report clicks to this panel, so onItemClick tells categories from
            // tracks by type.
            trackAdapter.setOnItemClickListener(this)
            it.setAdapter(trackAdapter)
        }
        categoryListView = panelView.findViewById<HorizontalListView>(R.id.optionList).also {
            categoryAdapter.setData(uiConfigAudio.audioTrackLists)
            categoryAdapter.setOnItemClickListener(this)
            it.setAdapter(categoryAdapter)
        }
        // The category of the current track is open, else the first one.
        val trackId = audioOverlaySettings.audioOverlay?.id
        // Example: with categories [A, B] and the overlay's id found in B, B opens; with no match
        // A opens; with an empty list nothing opens and the track list stays empty.
        val categories = uiConfigAudio.audioTrackLists
        (categories.firstOrNull { category -> category.tracks.any { (it as? AudioTrackItem)?.id == trackId } } ?: categories.firstOrNull())?.let {
            openCategory(it)
        }
    }

    override fun onItemClick(item: DataSourceInterface) {
        when (item) {
            is AudioTrackCategoryItem -> openCategory(item)
            is AudioTrackItem -> selectTrack(assetConfig.findAsset(AudioTrackAsset::class.java, item.id) as? AudioTrackAsset)
        }
    }

    /** Shows the tracks of the category. */
    protected open fun openCategory(category: AudioTrackCategoryItem) {
        categoryAdapter.setSelection(category)
        @Suppress("UNCHECKED_CAST")
        trackAdapter.setData(category.tracks as List<DataSourceInterface>)
        // Highlights the track that is the current overlay, or passes null when this category does
        // not hold it.
        trackAdapter.setSelection(category.tracks.firstOrNull { (it as? AudioTrackItem)?.id == audioOverlaySettings.audioOverlay?.id } as? DataSourceInterface)
    }

    /** Loads the track in the background (its source is cached first) and makes it the overlay. */
    open fun selectTrack(asset: AudioTrackAsset?) {
        // Loading starts here and ends only in the runnable's main-thread block, on both of its
        // branches.
        loadingState.startLoading()
        // keepState false makes the runnable replace the overlay rather than keep the current one.
        val loader = AudioLoadRunnable(asset, this, false)
        object : ThreadUtils.BackgroundTask("AudioGalleryLoad") {
            override fun run() = loader.run()
        }.start()
    }

    /** Playback stops while the editor is in the background and goes on when it comes back. */
    fun onEditorPause() {
        playingBeforePause = playerState.isPlaying
        if (playingBeforePause) playerState.stopPlayback()
    }

    fun onEditorResume() {
        // The flag is reset so a second resume without a pause does not restart playback.
        if (playingBeforePause) playerState.startPlayback()
        playingBeforePause = false
    }

    fun onEditorShutdown() {
        // Clearing the flag keeps a later onEditorResume from restarting playback.
        playingBeforePause = false
        playerState.stopPlayback()
    }

    override fun onDetached() {
        categoryListView = null
        trackListView = null
    }

    /**
     * Fades in while sliding up from its own height to 0; e.g. a 300 px panel starts 300 px lower.
     */
    override fun createShowAnimator(panelView: View): Animator = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        addListener(AnimatorEndListener(panelView))
        duration = ANIMATION_DURATION.toLong()
    }

    /**
     * The reverse of the show animation: fades out while sliding down by the panel's height.
     */
    override fun createExitAnimator(panelView: View): Animator = AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        addListener(AnimatorEndListener(panelView))
        duration = ANIMATION_DURATION.toLong()
    }

    /**
     * Caches the audio source of the new track in the background, then applies the track on the
     * main thread.
     */
    class AudioLoadRunnable(private val asset: AudioTrackAsset?,
                            private val panel: AudioGalleryToolPanel,
                            private val keepState: Boolean) : Runnable {
        override fun run() {
            // Runs off the main thread, and caching comes first so the main-thread block applies a
            // track whose source is ready; a null asset skips it.
            asset?.audioSource?.cacheUriIfNeeded(panel.stateHandler)

            // Read before stopping, so it holds the state from before the switch and decides the
            // resume below.
            val isPlaying = panel.playerState.isPlaying
            // With keepState set, playback is left running.
            if (!keepState && isPlaying) panel.playerState.stopPlayback()

            // All settings changes and the menu change are posted to the main thread.
            ThreadUtils.runOnMainThread {
                if (!keepState) {
                    // The new track starts at offset 0 with level 0f before it becomes the
                    // overlay.
                    panel.audioOverlaySettings.startInNanoseconds = 0L
                    panel.audioOverlaySettings.audioOverlay = asset
                    panel.audioOverlaySettings.setAudioLevel(0f)
                }

                // Null when a null asset was applied, or when keepState left no overlay set; then
                // every tool above the root is left.
                if (panel.audioOverlaySettings.audioOverlay == null) {
                    panel.uiStateMenu.returnToGround()
                } else {
                    // Rewinds to the start, then plays again only if playback was running before
                    // the load.
                    panel.playerState.seekTo(0L)
                    if (isPlaying) {
                        panel.playerState.startPlayback()
                    }
                }

                panel.loadingState.finishLoading()
            }
        }

    }
}
