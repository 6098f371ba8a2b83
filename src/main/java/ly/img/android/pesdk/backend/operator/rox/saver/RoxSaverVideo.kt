/*
 * Exports the edited video by building an encoder and feeding it rendered frames chunk by chunk,
 * while a main-thread loop reports progress. startExport works out the export size, frame rate and
 * bitrate from the settings, then picks a TrimmedVideoEncoder for a single unchanged clip or a
 * StateVideoEncoder for everything else, and starts progress polling. startExport has to run
 * before the chunk callbacks, since they use the encoder it creates. startChunkBench starts the
 * encoder, and processChunk queues one rendered texture per call until no new frame arrives. If an
 * IllegalStateException happens during setup or while draining a finished encoder, allowFastTrim
 * is cleared and the export is rebuilt on the state-based path.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import encoder.StateVideoEncoder
import encoder.TrimmedVideoEncoder
import encoder.VideoEncoder
import androidx.annotation.Keep
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.utils.ThreadUtils
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

@Keep
class RoxSaverVideo @Keep constructor(saveOperation: RoxSaveOperation) :
    AbstractRoxSaver(saveOperation) {

    /**
     * Assigned only in startExport; onGlContextCreated checks isInitialized, but the other
     * overrides read it unchecked.
     */
    private lateinit var videoEncoder: VideoEncoder

    /**
     * Cleared after an IllegalStateException in startExport or processChunk, so the rebuilt export
     * cannot choose the fast trimmer; startExport rethrows if it fails again once this is false.
     */
    private var allowFastTrim = true

    private var exportWidth: Int = 0
    private var exportHeight: Int = 0
    private var exportFPS: Int = 0

    /**
     * Holds the presentation time of the last queued frame, or a drained encoder time minus the
     * trim start; doUpdateProgress reports it against progressDuration.
     */
    var progressTime: Long = 0
    var progressDuration: Long = 0

    /**
     * Stall detector: the last percent seen and when it last changed; if it stays unchanged for
     * more than 5000 ms, progress reporting ends.
     */
    var lasUpdatedProgress: Float = 0f
    var lasUpdateChangeTime: Long = 0

    /**
     * Switching from off to on starts the polling loop; setting true again while on only stores
     * the value, so a second loop never starts. Volatile so the main-thread loop sees a false
     * written by other callers and stops.
     */
    @Volatile
    var progressUpdateEnabled = false
        set(value) {
            if (value && !field) {
                field = true
                doUpdateProgress()
            } else {
                field = value
            }

        }

    private val loadSettings: LoadSettings by lazy { stateHandler.getOrCreate(LoadSettings::class.java) }
    private val loadState: LoadState by lazy { stateHandler.getOrCreate(LoadState::class.java) }
    private val progressState: ProgressState by lazy { stateHandler.getOrCreate(ProgressState::class.java) }
    private val saveState: EditorSaveState by lazy { stateHandler.getOrCreate(EditorSaveState::class.java) }
    private val showState: EditorShowState by lazy { stateHandler.getOrCreate(EditorShowState::class.java) }
    private val transformSettings: TransformSettings by lazy(TransformSettingsProvider(this))
    private val trimSettings: TrimSettings by lazy { stateHandler.getOrCreate(TrimSettings::class.java) }
    private val videoCompositionSettings: VideoCompositionSettings by lazy { stateHandler.getOrCreate(VideoCompositionSettings::class.java) }
    private val videoSaveSettings: VideoEditorSaveSettings by lazy(VideoSaveSettingsProvider(this))
    private val videoState: VideoState by lazy { stateHandler.getOrCreate(VideoState::class.java) }

    /**
     * The last texture queued to the encoder; interruptChunkBench hands it to the preview and
     * clears it.
     */
    private var previewTexture: GlTexture? = null

    /**
     * Each run posts a block to the main thread that reports progress and then calls this again,
     * so polling continues without delay until progressUpdateEnabled is false.
     */
    private fun doUpdateProgress() {
        if (progressUpdateEnabled) {
            ThreadUtils.postToMainThread {
                val startTime = trimSettings.clampedStartTime
                // An end time of zero or less means there is no trim end, so the full video
                // duration is used.
                val endTime = trimSettings.effectiveEndTime.takeIf { it > 0L } ?: videoState.duration

                // At least 1 so the division below cannot be by zero; for example, a start and end
                // of 2000 both give 1.
                progressDuration = (endTime - startTime).coerceAtLeast(1L)

                // Example: start 1000, end 5000, progressTime 3000 gives (3000 - 1000) / 4000 =
                // 0.5.
                val percent = (progressTime - startTime).toFloat() / progressDuration
                progressState.updateExportProgress(
                    0,
                    progressTime,
                    progressDuration
                )

                // Only an unchanged percent counts toward the stall; disabling updates here makes
                // the next call below return without posting.
                if (lasUpdatedProgress == percent) {
                    if (System.currentTimeMillis() - lasUpdateChangeTime > 5_000) {
                        progressUpdateEnabled = false
                        progressState.finishExport()
                    }
                } else {
                    lasUpdatedProgress = percent
                    lasUpdateChangeTime = System.currentTimeMillis()
                }
                doUpdateProgress()
            }
        }
    }

    @Keep
    override fun finishingExport() {
        videoEncoder.finish()
    }

    @Keep
    override fun interruptChunkBench() {
        if (!videoEncoder.isFinished) {
            videoEncoder.cancel()
        }

        previewTexture?.let { updatePreviewTexture(it) }
        previewTexture = null
    }

    override fun onGlContextCreated() {
        super.onGlContextCreated()
        // The GL context can arrive before startExport has assigned the encoder; only the
        // state-based encoder gets GL setup.
        if (::videoEncoder.isInitialized) {
            (videoEncoder as? StateVideoEncoder)?.setupGl()
        }
    }

    override fun onGlContextDestroyed() {
        // Only acts while polling is running: it stops the loop, closes the progress report and
        // finishes the encoder.
        if (progressUpdateEnabled) {
            progressUpdateEnabled = false
            progressState.finishExport()
            finishingExport()
        }
    }

    @Keep
    override fun processChunk(index: Int): Phase {
        val startTime = trimSettings.clampedStartTime

        // A finished encoder is drained by calling nextTime until it returns a negative value, and
        // progressTime follows each time relative to the trim start.
        if (videoEncoder.isFinished) {

            try {
                while (true) {
                    val nextTime = videoEncoder.nextTime()
                    if (nextTime < 0) {
                        break
                    }

                    progressTime = nextTime - startTime
                }
            } catch (ise: IllegalStateException) {
                // Falls back to the state-based encoder. Returning PROCESSING keeps chunks flowing
                // to the new encoder that startExport creates, and that call also restarts
                // polling.
                allowFastTrim = false
                startExport()
                return Phase.PROCESSING
            }


            return Phase.DONE
        }

        // A new decoded frame is rendered as the visible crop, queued to the encoder, and the next
        // frame is requested, so the next call sees the following frame.
        if (videoState.isFrameUpdated) {
            val crop = showState.visibleRect
            val nextTexture = requestTile(crop)
            // The crop rect is recycled once requestTile has used it, so it is not read afterward.
            crop.recycle()

            // Without a texture, stay in the init phase
            if (nextTexture == null) {
                return Phase.INIT_PHASE
            }

            previewTexture = nextTexture
            progressTime = videoState.presentationTime

            videoEncoder.queueTexture(nextTexture)

            videoState.requestNextFrame()

        } else {
            // No new frame means the source has ended: polling stops and the export reports DONE.
            progressUpdateEnabled = false
            return Phase.DONE
        }

        return Phase.PROCESSING
    }

    @Keep
    override fun startChunkBench() {
        // Only an unfinished encoder is started.
        if (!videoEncoder.isFinished) {
            videoEncoder.start()
        }
    }

    @Keep
    override fun startExport() {
        // Size priority: a sized aspect from the transform, then an explicit export size, then the
        // visible crop rounded to whole pixels.
        if (transformSettings.effectiveAspect.hasSize()) {
            exportWidth = transformSettings.effectiveAspect.width
            exportHeight = transformSettings.effectiveAspect.height
        } else {
            if (videoSaveSettings.exportSize.isEmpty) {
                val crop = showState.visibleRect
                exportWidth = crop.width.roundToInt()
                exportHeight = crop.height.roundToInt()
                crop.recycle()
            } else {
                exportWidth = videoSaveSettings.exportSize.width
                exportHeight = videoSaveSettings.exportSize.height
            }
        }

        // A limit wider than 1 recomputes the size from the crop's aspect. Example: crop 1920x1080
        // with limit 1280x720 gives width 1280, height 1280 / 1.777… = 720, which is within 720,
        // so the result is 1280x720. In portrait, the limit's width caps the height and its height
        // caps the width.
        videoSaveSettings.exportSizeLimit.let { limit ->

            if (limit.width > 1) {
                val crop = showState.visibleRect
                val aspect = crop.width / crop.height

                if (crop.width > crop.height) {
                    exportWidth = crop.width.roundToInt().coerceAtMost(
                        limit.width
                    )
                    exportHeight = (exportWidth / aspect).roundToInt()
                    if (exportHeight > limit.height) {
                        exportHeight = limit.height
                        exportWidth = (exportHeight * aspect).roundToInt()
                    }
                } else {
                    exportHeight = crop.height.roundToInt().coerceAtMost(
                        limit.width
                    )
                    exportWidth = (exportHeight * aspect).roundToInt()
                    if (exportWidth > limit.height) {
                        exportWidth = limit.height
                        exportHeight = (exportWidth / aspect).roundToInt()
                    }
                }
                crop.recycle()
            }
        }

        // An explicit rate is used unless it is -1; otherwise the source's rate is used, or 60.
        // The value is truncated to Int, so 29.97 becomes 29.
        exportFPS = (
                if (videoSaveSettings.exportFrameRate != -1) {
                    videoSaveSettings.exportFrameRate.toDouble()
                } else {
                    loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0
                }
                ).toInt()


        try {
            val audioClips = videoCompositionSettings.videos

            val outPath = saveState.outputUri
                ?: throw RuntimeException("SaveState outputUri must be set")
            val startTime = trimSettings.clampedStartTime
            // Fallback chain: trim end, then video duration, then the last clip's duration; last()
            // throws on an empty list.
            val endTime =
                trimSettings.effectiveEndTime.takeIf { it > 0L } ?: videoState.duration.takeIf { it > 0L }
                ?: audioClips.last().duration

            // Priority: bits per pixel × width × height × fps (0.1 × 1280 × 720 × 30 = 2,764,800);
            // then a positive fixed bitRate; then the first clip's bitrate, scaled from its size
            // and frame rate to the export's and kept only if positive; otherwise 0.08 bits per
            // pixel, which is 2,211,840 for 1280x720 at 30 fps.
            val exportBitrate = videoSaveSettings.bitsPerPixel?.let {
                (it * exportWidth * exportHeight * exportFPS).roundToInt()
            } ?: videoSaveSettings.bitRate.takeIf { it > 0 }
            ?: audioClips.firstOrNull()?.videoSource
                ?.let {
                    var bitRate = it.fetchBitrate()
                    val format = it.fetchFormatInfo()
                    bitRate = if (bitRate > 0 && format != null) {
                        (
                            bitRate
                                    / format.size.area
                                    / format.frameRate
                                    * exportWidth
                                    * exportHeight
                                    * exportFPS
                        ).roundToInt()
                    } else -1
                    bitRate
                }?.takeIf { it > 0 }
            ?: (exportWidth * 0.08f * exportHeight * exportFPS).roundToInt()

            val enableExtraData = videoSaveSettings.outputType

            val frameRate = videoSaveSettings.iFrameIntervalInSeconds

            // check if source is loaded, otherwise don't use the fast trimmer
            val isEmptySource = loadState.videoSource?.let { videoSource ->
                videoSource.sourceType == VideoSource.SOURCE_TYPE.EMPTY
            } ?: false
            // All four must hold: the flag is not cleared here, the settings allow fast trimming,
            // the save state reports no changes, and the loaded source is not an empty source.
            val canUseFastTrimmer = allowFastTrim
                    && videoSaveSettings.allowFastTrim
                    && !saveState.hasChanges(videoSaveSettings.allowFastTrim)
                    && !isEmptySource

            videoEncoder =
                if (audioClips.size == 1 && canUseFastTrimmer) {
                    // The trim window is narrowed to the clip's own bounds; for example, a trim of
                    // 2000–9000 on a clip spanning 0–6000 becomes 2000–6000.
                    TrimmedVideoEncoder(
                        audioClips[0].videoSource,
                        outPath,
                        loadState.videoSource?.fetchFormatInfo()?.rotation ?: 0,
                        exportWidth,
                        exportHeight,
                        exportFPS,
                        exportBitrate,
                        enableExtraData,
                        startTime = max(startTime, audioClips[0].startTime),
                        endTime = min(endTime, audioClips[0].endTime),
                        iFrameInterval = frameRate,
                        forceFastTrim = canUseFastTrimmer,
                        muteAudio = trimSettings.isMuted,
                        allowOrientationMatrixMetadata = videoSaveSettings.allowOrientationMatrixMetadata
                    )
                } else {
                    StateVideoEncoder(
                        this.stateHandler,
                        outPath,
                        exportWidth,
                        exportHeight,
                        exportFPS,
                        exportBitrate,
                        enableExtraData,
                        startTime = startTime,
                        endTime = endTime,
                        iFrameInterval = frameRate,
                        muteAudio = trimSettings.isMuted,
                        allowOrientationMatrixMetadata = videoSaveSettings.allowOrientationMatrixMetadata
                    )
                }

        } catch (e: IllegalStateException) {
            // Retries once without fast trim; a second IllegalStateException is rethrown.
            if (allowFastTrim) {
                allowFastTrim = false
                startExport()
            } else {
                throw e
            }
        }

        // The stall timer is reset before polling is enabled, so the 5-second stall window starts
        // from now.
        lasUpdateChangeTime = System.currentTimeMillis()
        progressUpdateEnabled = true
    }

    companion object {
        const val ZERO = 0
    }

}
