/*
 * Streams 16-bit stereo PCM from an AudioDataSource into an AudioTrack on its own decoder thread,
 * reading trim and video state from the bound StateHandler. play() creates the thread on first
 * use, and pause, mute, foreground and source changes each update a BlockingFlag and wake the
 * thread. Each pass of the loop picks a sample index from the preview seeker position, a pending
 * seek or the previous pass, then writes one buffer. stop() tears the thread down and releases the
 * source, so a later play() starts a new thread.
 */
package ly.img.android.pesdk.backend.decoder.sound

import binding.StateBindable
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Process
import android.util.Log
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioDataSource
import ly.img.android.pesdk.utils.AudioSourceReader
import ly.img.android.pesdk.utils.DecoderThread
import ly.img.android.pesdk.utils.LoopControl
import ly.img.android.pesdk.utils.ResettableLazy
import ly.img.android.pesdk.utils.ShortArrays
import support.BlockingFlag

class AudioSourcePlayer(
  stateHandler: StateHandler,
  audioSource: AudioDataSource? = null,
  private val usePreviewTime: Boolean = false,
  private val listenToGlobalMuteState: Boolean = false
) : StateBindable {

  companion object {
    const val SAMPLE_RATE = 44100
    const val CHANNEL_COUNT = 2
    /**
     * Minimum AudioTrack buffer in bytes; sourceSampleBuffer holds bufferSize / 2 shorts, so one
     * write fills exactly this size.
     */
    private val bufferSize = AudioTrack.getMinBufferSize(
      SAMPLE_RATE,
      AudioFormat.CHANNEL_OUT_STEREO,
      AudioFormat.ENCODING_PCM_16BIT
    )

    /**
     * Playing time of one buffer, used as the allowed drift between audio and the preview seeker.
     */
    private val bufferTime = AudioSourceReader.bufferSizeToTime(bufferSize, SAMPLE_RATE, CHANNEL_COUNT)
  }

  override var stateHandler: StateHandler = stateHandler

  var isStopped: Boolean = false

  var audioSource: AudioDataSource? = audioSource
    set(value) {
      field = value

      // reset time if the audio source changes
      seekTime = 0
      updateShouldDecodeAndPlay()
    }

  var isPlaying = false
    private set(value) {
      field = value
      updateShouldDecodeAndPlay()
    }

  private val trimSettings by lazy { this.stateHandler.getOrCreate(TrimSettings::class.java) }

  private val videoPlayState by lazy { this.stateHandler.getOrCreate(VideoState::class.java) }

  /**
   * Follows the trim settings' mute only when listenToGlobalMuteState is set; otherwise it stays
   * false.
   */
  private var isMuted: Boolean = listenToGlobalMuteState && trimSettings.isMuted
    set(value) {
      field = value
      updateShouldDecodeAndPlay()
    }

  private var appIsInForeground: Boolean = true
    set(value) {
      field = value
      updateShouldDecodeAndPlay()
    }

  private val startLock = ReentrantLock(true)

  /**
   * A value of -1 means no pending seek. Other threads write it and the decoder thread reads and
   * clears it, hence volatile.
   */
  @Volatile
  private var seekTime: Long = -1

  private var currentIndex: Long = 0

  /**
   * Starts false because isPlaying is still false when this initializer runs.
   */
  private var doDecodeAndPlay = BlockingFlag(!isMuted && appIsInForeground && isPlaying)

  private var recentlyPlayedIndex: Long = -1
  private var lastPlayedIndex: Long = -1
  private var lastPreviewTime: Long = -1

  private val audioDecoderRunnable = l@{ loop: LoopControl ->
    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)

    val audioTrack = AudioTrack(
      AudioManager.STREAM_MUSIC,
      SAMPLE_RATE,
      AudioFormat.CHANNEL_OUT_STEREO,
      AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM
    )

    while (loop.running) {
      // The loop waits between passes while there is nothing to play (else it spins).
      loop.waiting = !(appIsInForeground && !isMuted && isPlaying && !videoPlayState.isSeeking)
      if (!loop.waiting) {
        var byteIndexP = currentIndex

        val i1 = AudioSourceReader.indexToTime(
          byteIndexP,
          SAMPLE_RATE
        )

        val usePreviewTime = usePreviewTime
        if (usePreviewTime) {
          val c: Long = videoPlayState.seekerPosition

          // The seeker has not moved since the last pass, so the last read index is reused;
          // playAudioAt then skips the read and writes a zero-filled buffer.
          if (c == lastPreviewTime) {
            byteIndexP = lastPlayedIndex
          } else if (i1 < c - bufferTime || i1 > c + bufferTime) {
            byteIndexP = AudioSourceReader.timeToIndex(videoPlayState.seekerPosition, SAMPLE_RATE)

            Log.i(
              "audio-play",
              "Correct time shifted index ${
                AudioSourceReader.timeToIndex(
                  videoPlayState.seekerPosition,
                  SAMPLE_RATE
                )
              } $currentIndex"
            )
          }
          lastPreviewTime = c
        } else {
          // The seek is turned into an index and then cleared, so it applies only once.
          if (seekTime >= 0) {
            byteIndexP = AudioSourceReader.timeToIndex(seekTime, SAMPLE_RATE)
            seekTime = -1
          }
        }

        if (audioTrack.playState != AudioTrack.PLAYSTATE_PLAYING) {
          audioTrack.play()
        }
        if (recentlyPlayedIndex != byteIndexP) {
          currentIndex = playAudioAt(audioTrack, byteIndexP)
        }
      }

      // While idle, waits up to 1000 ms or until notifyDecoder wakes it, then checks the state
      // again.
      synchronized(loop.lock) {
        if (loop.running && loop.waiting) {
          try {
            (loop.lock as Object).wait(1000)
          } catch (e: InterruptedException) {
            // Ok!
          }
        }
      }
    }

    // Runs only after loop.running turns false.
    audioTrack.flush()
    audioTrack.release()
  }

  /**
   * Reading value starts the thread, and onSet raises the flag and wakes it; reset() calls
   * stopDecoder.
   */
  private var decoderThread = ResettableLazy(
    onSet = {
      doDecodeAndPlay.setState(true)
      it.notifyDecoder()
    },
    destroy = { it.stopDecoder() },
    initializer = {
      DecoderThread("AudioSourceMixPlayer decoder", audioDecoderRunnable).apply {
        start()
      }
    }
  )

  private val sourceSampleBuffer: ShortArray = ShortArray((bufferSize / 2))
  /**
   * Returns the next index. By default it is the input plus one buffer of stereo frames, so a
   * buffer of 4000 shorts advances 2000 frames. When data is read, the source's return value is
   * used instead.
   */
  private fun playAudioAt(audioTrack: AudioTrack, lastPlayedIndex: Long = Long.MAX_VALUE): Long {
    try {
      ShortArrays.zeroFill(sourceSampleBuffer)

      var newIndex: Long = lastPlayedIndex + sourceSampleBuffer.size / 2

      val audioSource = this.audioSource
      // Skips a second read of the same index, leaving silence in the zero-filled buffer.
      if (audioSource != null && this.lastPlayedIndex != lastPlayedIndex) {
        val r = audioSource.readData(
          sourceSampleBuffer,
          lastPlayedIndex,
          SAMPLE_RATE,
          CHANNEL_COUNT
        )
        newIndex = r
        this.lastPlayedIndex = lastPlayedIndex
      }
      audioTrack.write(sourceSampleBuffer, 0, sourceSampleBuffer.size)

      return newIndex

    } catch (e: Exception) {
      e.printStackTrace()
    }

    // On failure the same index is returned, so the next pass retries it.
    return lastPlayedIndex
  }

  init {
    this.stateHandler.bind(this)
  }

  /**
   * Unlike the loop's own wait check, this also requires a source.
   */
  private fun updateShouldDecodeAndPlay() {
    doDecodeAndPlay.setState(!isMuted && appIsInForeground && isPlaying && audioSource != null)
    decoderThread.valueOrNull()?.notifyDecoder()
  }

  protected fun finalize() {
    stateHandler.unbind(this)
  }

  /**
   * Unbinds first, then stops the thread and releases the source.
   */
  fun release() {
    this.finalize()
    this.stop()
  }

  /* ======================================= AppState ======================================= */
  fun onAppPause() {
    appIsInForeground = false
  }

  fun onAppResume() {
    appIsInForeground = true
  }

  fun onAppStop() {
    stop()
  }

  fun onMuteChange() {
    if (listenToGlobalMuteState) {
      isMuted = trimSettings.isMuted
    }
  }

  fun pause() {
    // Keeps the decoder thread alive, so play() resumes without creating a new one.
    isStopped = false
    isPlaying = false
  }

  fun play() {
    isStopped = false
    isPlaying = true
    // Creates the decoder thread under startLock if none exists yet.
    startLock.withLock {
      @Suppress("UNUSED_EXPRESSION")
      decoderThread.value
    }
  }

  fun stop() {
    // Resets the pending seek to 0, so the next pass outside preview mode starts from the
    // beginning.
    seekTime = 0

    isPlaying = false
    isStopped = true
    // Resetting stops and drops the decoder thread so a later play creates a fresh one.
    decoderThread.reset()
    audioSource?.release()
  }
}
