/*
 * Renders a video composition into a frame-buffer texture: each render request looks up the
 * composition part covering the current time and draws that part's decoded frame, fitted and
 * cropped, into the requested region. Two VideoPartTexture slots work as a pair. During export,
 * one slot shows the current part while the other is pre-seeked to the next part, so a part change
 * can swap slots instead of seeking again. Preview time comes from the video state's seeker
 * position; export time is timeOffsetNanos, which advanceFrame steps one frame at a time, plus the
 * trim start. A fair lock keeps doOperation and clearTextures from overlapping, and
 * updateAudioState creates, plays, pauses, stops or destroys the audio player to follow the video
 * state.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Matrix
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.utils.LongClamp
import ly.img.android.pesdk.utils.ResettableLazy
import media.AudioClip
import render.RenderRequest
import support.IntMath
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.GlVideoTexture

/**
 * This graph operation create a video composition based of a [VideoCompositionSettings]
 * and Operator for video and audio
 */
class RoxVideoCompositionOperation : RoxGlOperation() {

  private val loadStateHolder = roxLazy<LoadState>()
  private val videoStateHolder = roxLazy<VideoState>()
  private val trimSettingsHolder = roxLazy<TrimSettings>()
  private val showStateHolder = roxLazy<EditorShowState>()
  private val saveStateHolder = roxLazy<EditorSaveState>()
  private val compositionSettingsHolder = roxLazy<VideoCompositionSettings>()
  private val saveSettingsHolder = roxLazy<SaveSettings>()

  private val loadState by loadStateHolder
  private val videoState by videoStateHolder
  private val trimSettings by trimSettingsHolder
  private val showState by showStateHolder
  private val editorSaveState by saveStateHolder
  private val compositionSettings by compositionSettingsHolder
  private val saveSettings by saveSettingsHolder

  /**
   * The player is built only when updateAudioState calls create(), and the release lambda frees it
   * when the holder is destroyed.
   */
  private val audioPlayerHolder = ResettableLazy(release = {
    it.release()
  }) {
    AudioSourcePlayer(
      stateHandler,
      AudioCompositionPCMData(stateHandler),
      true,
      true)
  }

  /**
   * The result texture starts at 1x1; doOperation resizes it to each request and returns it only
   * once both sides exceed 1.
   */
  private val resultTextureHolder = SetupInit { GlFrameBufferTexture(1, 1).apply { setupTexture(9729) } }
  private val videoTextureBufferHolder
          = SetupInit { Array(2) { VideoPartTexture() } }
  private var currentIndex = 0

  private val resultTexture by resultTextureHolder
  private val videoTextureBuffer by videoTextureBufferHolder
  private val currentTexture get() = videoTextureBuffer[currentIndex]
  /**
   * For currentIndex 0 this is slot 1, and for 1 it is slot 0, because (1 + 1) and 1 is 0.
   */
  private val nextTexture get() = videoTextureBuffer[(currentIndex + 1) and 1]
  private val compositionParts get() = compositionSettings.videoParts
  private val isSaving get() = editorSaveState.isExportRunning
  /**
   * In export, timeOffsetNanos 2_000_000 with a clamped trim start of 500_000 gives 2_500_000.
   */
  private val currentTime get() = if (isSaving) timeOffsetNanos + trimSettings.clampedStartTime
  else videoState.seekerPosition

  override val estimatedMemoryConsumptionFactor = 1f
  /**
   * The trim start is subtracted from presentation times only when videoState.video is null;
   * otherwise the offset is 0.
   */
  private val startOffset get() = if (videoState.video == null) trimSettings.clampedStartTime else 0L

  /**
   * Request a frame rate from save settings or if -1 it will read the loaded video frame rate.
   * Default value is 60 fps
   */
  private val frameRate
    get(): Double = (saveSettings as? VideoEditorSaveSettings)?.let {
      // An exportFrameRate of -1 takes the loaded source's rate and falls back to 60 when that is
      // unknown; save settings of any other type also give 60.
      when (val frameRate = it.exportFrameRate) {
        -1 -> loadState.videoSource?.fetchFormatInfo()?.frameRate ?: 60.0
        else -> frameRate
      }.toDouble()
    } ?: 60.0

  /**
   * True if player is playing
   */
  private var playing = false

  /**
   * The time code that needs to be requested during this frame
   */
  private var requestedTime = 0L

  /**
   * Presentation time offset in nanoseconds
   */
  private var timeOffsetNanos = 0L

  /**
   * The current frame index of exporting playback mode.
   */
  private var frameIndex = 0

  /**
   * Forces the current frame to be reassigned on the next preview render
   */
  private var seekPending = true

  /**
   * These hold the part last assigned to the current slot and the part last pre-seeked into the
   * next slot, so repeated requests for the same part skip reassignment and seeking.
   */
  private var lastFrame: AudioClip? = null
  private var lastPreparedFrame: AudioClip? = null

  private var textureInitialized = false

  /**
   * Guards the textures while rendering and clearing
   */
  private var lock = ReentrantLock(true)

  private fun selectTexture(i: Int) {
    // The mask keeps the index in 0..1, so 2 becomes 0; an empty composition yields -1.
    currentIndex = if (compositionParts.isEmpty()) -1 else i and 1
  }

  private fun assignFrame(part: AudioClip?) {
    // If the wanted part already sits in the other slot because it was pre-seeked, the slots swap
    // so that decoder is reused.
    if (currentTexture.frame != part && nextTexture.frame == part) {
      selectTexture(currentIndex + 1)
    }
    // Otherwise the part is written into the current slot, and its setter also switches that
    // texture's videoSource.
    if (currentTexture.frame != part) {
      currentTexture.frame = part
    }
  }

  // Notifies the video state when the current texture shows a new frame
  private fun syncFrame() {
    // frame reads as null once the texture's videoSource no longer matches the part, so nothing is
    // reported then.
    val frame = currentTexture.frame ?: return
    if (currentTexture.hasFrameChanged) {
      videoState.onPartChanged(frame)
    }
  }

  override fun doOperation(requested: RenderRequest): GlTexture? {
    val result: GlFrameBufferTexture?
    if (compositionParts.isEmpty()) {
      playing = false
      return null
    }

    lock.withLock {
      // Readiness is reported only once; clearTextures resets the flag, so the next ready texture
      // reports it again.
      if (!textureInitialized && currentTexture.isReady()) {
        textureInitialized = true
        videoState.onVideoReady()
        loadState.onSourcePreloaded()
      }
      if (requested.inExportMode) {
        playing = true
        // When videoState.video is set, it serves as both source and audioSource, so no part is
        // pre-seeked.
        val lastAudioSource: AudioClip? = videoState.video
        val time = LongClamp.atLeast(currentTime, 1000L)
        val source = lastAudioSource
          ?: compositionSettings.getVideoPartAt(time, exact = true, isSeeking = videoState.isSeeking)
          ?: return null
        // This second lookup picks the part to prepare in the next slot; when it finds nothing it
        // falls back to source, and the pre-seek below is then skipped.
        val audioSource = lastAudioSource
          ?: compositionSettings.getVideoPartAt(time, 1, true, videoState.isSeeking) ?: source

        requestedTime = time
        if (source != lastFrame) {
          assignFrame(source)
          lastFrame = source
        }

        // Each upcoming part is pre-seeked only once, to the later of its startTime and the local
        // time of startOffset.
        if (source != audioSource && audioSource != lastPreparedFrame) {
          if (nextTexture.frame != audioSource) {
            nextTexture.frame = audioSource
          }
          val forTime = IntMath.max(audioSource.startTime, AudioClip
            .localTime(audioSource, startOffset))
          nextTexture.seekTo(forTime, false)
          lastPreparedFrame = audioSource
        }
        val longTime = AudioClip.localTime(source, time)

        // The presentation time is measured from startOffset and snapped to the frameRate frame
        // grid.
        videoState.presentationTime = VideoSource.durationSnapToFrame(time - startOffset,
          frameRate)
        currentTexture.seekTo(longTime, false)

        syncFrame()
      } else {
        val source = compositionSettings.getVideoPartAt(currentTime, exact = false)

        if (source != null) {
          playing = true
          // seekPending forces a reassignment even for the same part, for example after rewind,
          // resetPlayback or onRelease.
          if (source != lastFrame || seekPending) {
            seekPending = false
            currentTexture.frame = source
            lastFrame = source
          }
          val time = AudioClip
            .localTime(source, currentTime) - 1L
          // A part that is not video always counts as updated, so it still refreshes even when no
          // new decoded frame arrives.
          videoState.setFrameUpdated(currentTexture.updateFrameAt(time) || !source
            .isVideo)
          videoState.presentationTime = timeOffsetNanos
        } else {
          videoState.setFrameUpdated(false)
        }
      }

      resultTexture.changeSize(requested.width, requested.height)

      // In export, while the current texture is not ready, an empty record pass runs on the result
      // texture instead of drawing; exceptions are printed and stopRecord still runs.
      if (requested.inExportMode
        && !currentTexture.isReady()) {

        val recordTexture = resultTexture
        try {
          recordTexture.startRecord(true, 0)
        } catch (e: Exception) {
          e.printStackTrace()
        } finally {
          recordTexture.stopRecord()
        }

      } else {
        val face = MultiRect.obtain(requested.region)
        val videoTextureToCanvasMatrix = TransformMatrix.obtain()

        // A rotation of 90 or 270 swaps the texture's width and height before fitting.
        val rotated = currentTexture.rotation % 180 != 0
        val side: MultiRect

        side = MultiRect.fitRect(
          MultiRect.obtainEmpty(),
          loadState.imageSize.width.toDouble(),
          loadState.imageSize.height.toDouble(),
          if (rotated) currentTexture.height.toDouble()
          else currentTexture.width.toDouble(),
          if (rotated) currentTexture.width.toDouble()
          else currentTexture.height.toDouble(),
          false
        )

        // scX divides by height and is applied to top and bottom, while scY divides by width and
        // is applied to left and right; for example, a side 1000 wide over a 500-wide texture
        // gives scY 2, so cropLeft 10 moves the left edge by 20.
        val scX = side.height / currentTexture.height
        val scY = side.width / currentTexture.width
        side.setLeft(side.left + currentTexture.cropLeft * scY)
        side.setTop(side.top + currentTexture.cropTop * scX)
        side.setBottom(side.bottom - currentTexture.cropBottom * scX)
        side.setRight(side.right - currentTexture.cropRight * scY)

        // The matrix maps the shown image rectangle onto the cropped side, and the requested
        // region is then mapped through it to give the draw destination.
        videoTextureToCanvasMatrix.setRectToRect(showState.imageRectF, side,
          Matrix.ScaleToFit.CENTER)
        // These pooled objects are returned once they are used; face is recycled only after
        // drawing.
        side.recycle()

        videoTextureToCanvasMatrix.mapRect(face)
        videoTextureToCanvasMatrix.recycle()


        resultTexture.drawTexture(
          currentTexture,
          face,
          clearColor = -0x1000000
        )
        face.recycle()
      }

      flagAsDirty()
      // A result still at its 1x1 start size yields null.
      result = resultTexture.takeIf { it.width > 1 && it.height > 1 }
    }
    return result
  }

  /**
   * Setup textures and update audio state
   */
  override fun glSetup(): Boolean {
    val glSetup = super.glSetup()
    // Export frame counting resumes from the video state's current presentation time.
    timeOffsetNanos = videoState.presentationTime
    frameIndex = VideoSource.durationInNanoToFrame(timeOffsetNanos, frameRate)

    videoState.setFrameUpdated(true)

    updateAudioState(true)
    return glSetup
  }

  override fun onOperatorReleased() {
    // Nothing is released while setup is still pending.
    if (needSetup) return
    audioPlayerHolder.destroy()

    currentTexture.releaseResources()
    nextTexture.releaseResources()
  }

  override fun onRelease() {
    super.onRelease()
    audioPlayerHolder.destroy()

    currentTexture.releaseGlContext()
    nextTexture.releaseGlContext()

    // Forces the next preview render to reassign the part to the rebuilt texture.
    seekPending = true
  }

  fun refreshAudio() {
    updateAudioState()
  }

  private fun updateAudioState(allowStart: Boolean = false) {
    val headless = showState.isHeadless
    val muted = compositionParts.isEmpty()

    // The player is created only on an allowed start outside headless rendering, export and
    // headless mode, and only when there are parts; headless or empty compositions destroy it, and
    // any other case keeps the current state.
    if (allowStart && !isHeadlessRendered && !isSaving && !headless && !muted) {
      audioPlayerHolder.create()
    } else if (headless || muted) {
      audioPlayerHolder.destroy()
    }

    // An existing player plays while the video plays without seeking or export, pauses while
    // seeking, and stops otherwise.
    audioPlayerHolder.use {
      if (it != null) {
        if (videoState.isPlaying && !videoState.isSeeking && !isSaving) {
          if (!it.isPlaying) {
            it.play()
          }
        } else {
          if (videoState.isSeeking) {
            it.pause()
          } else {
            it.stop()
          }
        }
      }
    }
  }

  /**
   * Jumps back to the start of the video.
   */
  fun rewind() {
    // This only acts if the last render found a part and the editor is not headless.
    if (playing && !showState.isHeadless) {
      seekPending = true
      videoState.setFrameUpdated(true)
      videoState.presentationTime = 0L
      flagAsDirty()
    }
  }

  fun advanceFrame() {
    if (!playing) return
    // The offset takes the duration of the current frameIndex before it increments, so the first
    // call after resetPlayback gives 0 and the next gives one frame's duration.
    timeOffsetNanos = VideoSource.framesDurationInNano(frameIndex++, frameRate)
    flagAsDirty()
  }

  fun resetPlayback() {
    if (!playing) return
    frameIndex = 0
    timeOffsetNanos = 0L
    seekPending = true

    flagAsDirty()
  }

  fun startPlayback() {
    updateAudioState(true)
    // if playing and not saving then jump to start
    if (playing && !isSaving) {
      videoState.seekTo(0)
    }
  }

  fun clearTextures() {
    // Uses the same lock as doOperation, so textures are not cleared in the middle of a draw.
    lock.withLock {
      currentTexture.clear()
      nextTexture.clear()
      textureInitialized = false
    }
  }

  fun revalidateTexture() {
    if (playing && !isSaving) {
      // Reassigning through the getter and setter clears the stored part if the texture's
      // videoSource has changed; otherwise it rebinds the same source.
      currentTexture.frame = currentTexture.frame
      updateAudioState()
    }
  }

  inner class VideoPartTexture : GlVideoTexture() {
    /**
     * Setting null keeps the current videoSource and only drops the part.
     */
    var frame: AudioClip? = null
      get() = if (field?.videoSource == videoSource) field else null
      set(value) {
        field = value
        if (value != null) {
          videoSource = value.videoSource
        }
      }

    init {
      setupTexture(9729)
    }

    override fun clear() {
      super.clear()
      // Clearing also forgets the part, so the next assignment always differs and is rebound.
      frame = null
    }
  }
}
