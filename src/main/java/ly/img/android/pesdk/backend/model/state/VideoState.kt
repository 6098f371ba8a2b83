/*
 * Keeps the video editor's playback state and drives a Seeker from it: the selected composition
 * part, presentation time, trim range, and the play, hold and seek flags. Setting `video`
 * registers this object as a listener on the clip, so onPartChanged keeps the seeker range equal
 * to that clip's start and end. Clearing it falls back to the TrimSettings range. The play and
 * seek calls only change flags and then call updatePlayback, which starts or stops the seeker from
 * their combination. Each change posts a named event through notifyChanged. Duration is read
 * lazily from LoadState's source and cached, with -1 meaning unknown.
 */
package ly.img.android.pesdk.backend.model.state

import media.AudioClip
import media.AudioClipListener

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.Seeker

open class VideoState : ImglyState(), AudioClipListener {
    /** The composition part being edited (its range is the seek range), or null for the whole video. */
    var video: AudioClip? = null
        set(video) {
            // Acts only on a real change, so assigning the same clip again neither re-registers
            // the listener nor moves the seeker position.
            if (field != video) {
                // Detaches from the old clip first, so its later part changes no longer rewrite
                // this state's trim range.
                field?.removeListener(this)
                field = video

                video?.let {
                    it.addListener(this)
                    // onPartChanged reads the field that was just assigned, so this copies the new
                    // clip's start and end into the trim and seeker range before the position is
                    // set.
                    onPartChanged(it)
                    // With an empty range the position goes to 0; otherwise it goes to the clip's
                    // start time.
                    if (seeker.isRangeEmpty) {
                        seeker.setPosition(0)
                    } else {
                        seeker.setPosition(it.startTime)
                    }
                } ?: run {
                    // With no clip, the seeker range falls back to TrimSettings' clamped start
                    // through effective end, and the position returns to 0.
                    resetTrimRange()
                    seeker.setPosition(0)
                }
                notifyChanged("VideoState.VIDEO_SELECTED")
            }
        }
    var presentationTime: Long = 0
        set(presentationTime) {
            if (field != presentationTime) {
                field = presentationTime
                notifyChanged("VideoState.PRESENTATION_TIME")
            }
        }
    private var trimStart: Long = 0
    private var trimEnd: Long = 0
    private var seekPrecise: Boolean = false
    private var seeking: Boolean = false
    private var held: Boolean = false
    /**
     * Resolved through getOrCreate on first use, not at construction.
     */
    private val loadState by lazy<LoadState> { getOrCreate(LoadState::class.java) }
    private val trimSettings by lazy<TrimSettings> { getOrCreate(TrimSettings::class.java) }
    private val seeker = Seeker()

    val duration: Long
        get() {
            // -1 means not yet known. If there is no video source or no format info, it stays -1
            // and -1 is returned.
            if (cachedDuration == -1L) {
                loadState.videoSource?.fetchFormatInfo()?.let {
                    cachedDuration = it.durationInNanoseconds
                }
            }
            return cachedDuration
        }



    val currentTime: Long
        get() = presentationTime + trimSettings.clampedStartTime

    val isFrameUpdated: Boolean
        get() = frameUpdated


    val isSeekPrecise: Boolean
        get() = seekPrecise


    val isSeeking: Boolean
        get() = seeking


    val seekerPosition: Long
        get() = seeker.position

    private fun resetTrimRange() {
        trimStart = 0
        // A trimEnd of -1 marks "no part range", which ensureTrimRange detects with its trimEnd <=
        // 0 check.
        trimEnd = -1
        seeker.setRange(trimSettings.clampedStartTime, trimSettings.effectiveEndTime)
    }

    private fun setTrimRange(trimStart: Long, trimEnd: Long) {
        this.trimStart = trimStart
        this.trimEnd = trimEnd
        seeker.setRange(trimStart, trimEnd)
    }

    val isPlaying: Boolean
        get() = playing && !held



    val isFirstReady: Boolean
        get() = firstReady

    /**
     * Called on a video broken for log reason
     *
     * @param video the video causing this error
     */
    fun onVideoBroken(video: AudioClip) {
        val loadState = loadState
        // Only a clip sharing the loaded source marks LoadState as broken. Other clips just post
        // VIDEO_BROKEN.
        if (loadState.videoSource == video.source) {
            loadState.onSourceBroken()
            notifyChanged("VideoState.SOURCE_VIDEO_BROKEN")
        } else {
            notifyChanged("VideoState.VIDEO_BROKEN")
        }
    }

    /**
     * Called when the video is ready.
     */
    fun onVideoReady() {
        // Runs only on the first ready call: the preview is reset to time 0, with a precise seek
        // when playing.
        if (firstReady) {
            updatePreviewTime(0, isPlaying)
            firstReady = false
        }
        notifyChanged("VideoState.VIDEO_READY")
    }

    protected fun clearVideo() {
        // The cache is reset before the clip is cleared, so the next duration read fetches the
        // format info again.
        cachedDuration = -1
        video = null
    }

    protected fun resetPlayback() {
        updatePreviewTime(0, isPlaying)
        frameUpdated = true
        presentationTime = 0
    }

    protected fun ensureTrimRange() {
        // Refreshes the range from TrimSettings only while no part range is set (0 initially, -1
        // after resetTrimRange), so a selected part's range is kept.
        if (trimEnd <= 0) {
            seeker.setRange(trimSettings.clampedStartTime, trimSettings.effectiveEndTime)
        }
    }

    private var firstReady = true

    private var cachedDuration = -1L


    fun setCachedDuration(cachedDuration: Long) {
        this.cachedDuration = cachedDuration
    }

    fun setFrameUpdated(frameUpdated: Boolean) {
        this.frameUpdated = frameUpdated
    }

    /**
     * Volatile, so a write from one thread is visible to reads on another.
     */
    @Volatile
    private var frameUpdated = true




    override fun onPartChanged(part: AudioClip) {
        // Uses the selected clip's range rather than the reported part's, and ignores events while
        // no clip is selected.
        val video = this.video ?: return
        setTrimRange(video.startTime, video.endTime)
    }

    fun seekTo(playbackTimeNano: Long) {
        requestedSeek = playbackTimeNano
        // The position moves immediately, before REQUEST_SEEK is posted.
        seeker.setPosition(playbackTimeNano)
        notifyChanged("VideoState.REQUEST_SEEK")
    }



    private var requestedSeek = -1L

    open fun startSeek(hold: Boolean = true, precise: Boolean = false) {
        // While playing, a hold pauses the seeker through updatePlayback and keeps playing true.
        // Without a hold, the seeker is stopped directly.
        if (isPlaying) {
            if (hold) {
                held = true
                updatePlayback()
            } else {
                seeker.stop()
            }
        }
        seeking = true
        seekPrecise = precise
        notifyChanged("VideoState.SEEK_START")
    }

    open fun startPlayback() {
        playing = true
        updatePlayback()
        notifyChanged("VideoState.VIDEO_START")
    }

    open fun stopSeek() {
        seeking = false
        seekPrecise = false
        // The hold and the seek flag are both cleared before updatePlayback, so the seeker
        // restarts if playing is still true.
        held = false
        updatePlayback()
        notifyChanged("VideoState.SEEK_STOP")
    }

    open fun stopPlayback() {
        playing = false
        updatePlayback()
        notifyChanged("VideoState.VIDEO_STOP")
    }

    /**
     * Starts true, so playback counts as on until stopPlayback is called.
     */
    private var playing = true

    private fun updatePlayback() {
        // The seeker runs only when playing is set, no hold is active and no seek is in progress.
        if (isPlaying && !seeking) {
            seeker.start()
        } else {
            seeker.stop()
        }
    }

    fun updatePreviewTime(time: Long, preciseSeek: Boolean = isPlaying) {
        // preciseSeek defaults to isPlaying. True goes to seeker.seekTo, false to seeker.moveTo.
        if (preciseSeek) {
            seeker.seekTo(time)
        } else {
            seeker.moveTo(time)
        }
    }

    open fun requestNextFrame() {
        notifyChanged("VideoState.REQUEST_NEXT_FRAME")
    }
}
