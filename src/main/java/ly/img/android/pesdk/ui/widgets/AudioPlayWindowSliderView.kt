/*
 * Draws the audio overlay's waveform as a strip of vertical lines. A centered selection area
 * stands for the trimmed video length, and horizontal drags change the overlay's start time.
 * setAudioSource stores a reader and the duration under sourceLock, then posts a WaveformLoader.
 * The loader's background thread fills waveformSamples, secondsPerSample and peakAmplitude, which
 * onDraw reads on the UI thread while the fill is still running. onDraw maps audio nanoseconds to
 * pixels through startOffsetInPixel and nanosecondsPerPixel. Touch handling writes
 * AudioOverlaySettings and drives seeking on VideoState.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.views.abstracts.StateView
import ly.img.android.pesdk.utils.AudioSourceReader
import ly.img.android.pesdk.utils.DurationConverter
import ly.img.android.pesdk.utils.FloatMath
import ly.img.android.pesdk.utils.LongMath
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TouchGesture
import res.Drawables
import res.Strings
import ly.img.android.pesdk.backend.model.chunk.PoolKey

/**
 * Shows the waveform in a window an allow you to move the window over the original audio file.
 */
class AudioPlayWindowSliderView @kotlin.jvm.JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : StateView(context, attrs, defStyleAttr) {

  private val audioOverlaySettingsHolder by lazy {
    stateHandler.getState(AudioOverlaySettings::class.java)
  }
  private val trimSettingsHolder by lazy {
    stateHandler.getState(TrimSettings::class.java)
  }
  private val videoStateHolder by lazy {
    stateHandler.getState(VideoState::class.java)
  }

  private val sourceLock = ReentrantLock()
  private val waveformLock = ReentrantLock()
  private var audioSourceWrapper: AudioSourceReader? = null
  val audioSource: AudioSource?
    get() = audioSourceWrapper?.audioSource

  private var leftHandleBitmap: Bitmap? = null
  private var rightHandleBitmap: Bitmap? = null

  private var waveformSamples = ShortArray(1)

  /**
   * Returns the x position of audio time zero: the selection area's left edge minus the overlay
   * start in pixels. Example: width 900, area 600, start 1e9 ns at 1e7 ns/px gives 150 - 100 = 50,
   * so the area's left edge maps back to the start time.
   */
  private val startOffsetInPixel: Float
    get() {
      val selectionAreaSize = audioSelectionAreaSize
      val windowWidth = width
      val nanosecondsPerPixel = nanosecondsPerPixel

      return (windowWidth - selectionAreaSize) / 2 - audioOverlaySettingsHolder.startInNanoseconds / nanosecondsPerPixel
    }

  /**
   * Size of audio area in pixel.
   */
  private val audioSelectionAreaSize: Float
    get() = selectionAreaRatio * width

  /**
   * Spreads the remaining trim duration over the selection area, with a floor of 10_000 ns per
   * pixel. Example: 6e9 ns over 600 px gives 1e7 ns/px.
   */
  private val nanosecondsPerPixel: Float
    get() = (trimSettingsHolder.remainingDuration / audioSelectionAreaSize).coerceAtLeast(
        10_000f)

  private val millisecondsPerPixel: Float
    get() = nanosecondsPerPixel / 1_000_000

  /**
   * Convert the given pixel position to nanoseconds.
   */
  private fun Float.pixelToNanoseconds() = ((this - startOffsetInPixel) * nanosecondsPerPixel).roundToLong()

  /**
   * Convert the given nanoseconds to pixel.
   */
  private fun Long.nanosecondsToPixel() = startOffsetInPixel + this / this@AudioPlayWindowSliderView.nanosecondsPerPixel

  /**
   * How many samples fall into one nanosecond.
   */
  private var secondsPerSample: Double = 0.0000001

  /** Convert the given nanoseconds to index of the sample. */
  private fun Long.nanosToSampleIndex(): Int {
    // secondsPerSample holds samples per nanosecond, as set by the loader. Example: at 10 samples
    // per second (1e-8 per ns), 2e9 ns gives index 20.
    return (this * secondsPerSample).roundToInt()
  }

  private fun Long.formatTime(): String {
    // Works on the absolute value in seconds, splits it into minutes and remaining seconds, and
    // adds a "- " prefix for negative times. Example: -75e9 ns gives 1 and 15 with the prefix.
    val asSeconds = abs(DurationConverter.convert(this, TimeUnit.NANOSECONDS, TimeUnit.SECONDS))

    val minutes = asSeconds / 60
    val seconds = abs(asSeconds - minutes * 60)
    return (if (this < 0) "- " else "") + resources.getString(Strings.timeFormat, minutes, seconds)
  }

  private val bitmapPaint = Paint().apply {
    isFilterBitmap = true
  }
  private val linePaint = Paint().apply {
    color = 0xFFFFFFFF.toInt()
    strokeCap = Paint.Cap.ROUND
    // The stroke width is given in dp and scaled by the screen density.
    strokeWidth = waveStrokeWidthDp * density
    isAntiAlias = true
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    updateAudioSourceFromOverlay()
  }

  fun updateAudioSourceFromOverlay() {
    setAudioSource(audioOverlaySettingsHolder.audioOverlay?.audioSource)
  }

  /**
   * Only one loader exists per view, so each source change posts the same task again.
   */
  private val waveformTask = WaveformLoader("updateWaveForm${System.identityHashCode(null)}", this)

  init {
    // Handle bitmaps are decoded off the UI thread, and onDraw skips them while they are still
    // null.
    thread {
      leftHandleBitmap = ImageSource.create(Drawables.waveformLeft).getBitmap()
      rightHandleBitmap = ImageSource.create(Drawables.waveformRight).getBitmap()
    }

    setWillNotDraw(false)
  }

  fun invalidateView() {
    // postInvalidate is used so the loader thread can request redraws too.
    postInvalidate()
  }

  /**
   * Draw the waveform and the handles.
   */
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    val audioSelectionArea = obtainSelectionArea()
    if (audioSource != null && nanosecondsPerPixel > 0) {
      val ownWidth = width
      val samplesToUse = waveformSamples
      val centerY = audioSelectionArea.centerY()
      // Scales samples so that an amplitude equal to peakAmplitude reaches the edge of the area.
      // Example: 92 px height and peak 500 give 0.092 px per unit.
      val sampleToPixelRatio = (audioSelectionArea.height / 2) / peakAmplitude
      // Pixel of the current playback position in audio time, which is the video presentation time
      // shifted by the overlay start.
      val playedScaled = (videoStateHolder.presentationTime + audioOverlaySettingsHolder.startInNanoseconds).nanosecondsToPixel()

      // SPACING
      val spacing = (nanosecondsPerPixel * waveSpacingFactor * density).toLong()
      // Lines are waveSpacingFactor dp apart, expressed here in nanoseconds. Example: 1e7 ns/px ×
      // 7 × density 2 = 1.4e8 ns, which is 14 px.
      if (spacing > 0) {
        val beforeNanos = 0f.pixelToNanoseconds()
        val afterNanos = ownWidth.toFloat().pixelToNanoseconds()
        // Snapping to a multiple of spacing keeps each line on a fixed audio time while the
        // waveform scrolls. Kotlin's % keeps the sign, so for -3e8 the first line lands at -2.8e8.
        var currentNanos = beforeNanos - beforeNanos % spacing

        while (currentNanos < afterNanos) {
          val nanosToPixel = currentNanos.nanosecondsToPixel()
          // Lines outside the selection area are drawn grey, lines before the playhead use the
          // played color, and the rest use the default color.
          linePaint.color = when {
            nanosToPixel < audioSelectionArea.left             -> waveColorOutside
            nanosToPixel > audioSelectionArea.right            -> waveColorOutside
            nanosToPixel < playedScaled                        -> waveColorPlayed
            else                                               -> waveColorDefault
          }
          // Times before zero or past the loaded samples fall outside the array, and they are
          // drawn as minimal stubs with sample 1.
          val sample = samplesToUse.getOrNull(currentNanos.nanosToSampleIndex())?.toFloat() ?: 1f
          val height = sampleToPixelRatio * sample

          canvas.drawLine(nanosToPixel, centerY - height, nanosToPixel, centerY + height, linePaint)
          currentNanos += spacing
        }
      }
    }

    // Handles are centered vertically; the left one sits on the area's left edge, and the right
    // one ends at the right edge.
    leftHandleBitmap?.also {
      canvas.drawBitmap(it, audioSelectionArea.left, (height - it.height) / 2f, bitmapPaint)
    }
    rightHandleBitmap?.also {
      canvas.drawBitmap(it, audioSelectionArea.right - it.width, (height - it.height) / 2f, bitmapPaint)
    }

    // The rectangle was obtained without a pool key in onDraw, so it is recycled here by hand.
    audioSelectionArea.recycle()
  }

  /**
   * Define the area where the audio file will be shown as waveform.
   */
  private fun obtainSelectionArea(pool: PoolKey? = null): MultiRect = MultiRect.obtain(pool, 0f, 0f, audioSelectionAreaSize, 46 * density).apply {
    // The area is 46 dp tall and is centered in both directions.
    offsetTo((this@AudioPlayWindowSliderView.width - width) / 2f, (this@AudioPlayWindowSliderView.height - height) / 2f)
  }

  /**
   * All about handle any click inside this.
   */
  override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
    // Objects obtained with this pool key are recycled together once super.onTouchEvent has run.
    val pool = PoolKey.obtain()

    val event = TouchGesture.obtain(rawEvent).use(pool)

    when {
      // Starts a held seek and sets the allowed start range in milliseconds to [0, audio duration
      // − remaining trim]. Example: 30 s of audio with a 10 s trim gives 0..20000. The current
      // start, clamped the same way as during drags, becomes the reference point for the drag.
      event.isEnded -> {
        // ON TOUCH DOWN
        videoStateHolder.startSeek(hold = true)
        touchDistances[1] = ((durationInNanoseconds - trimSettingsHolder.remainingDuration) / 1_000_000).toFloat()
        dragOffsetPixel = FloatMath.clamp(
            (audioOverlaySettingsHolder.startInNanoseconds / 1_000_000).toFloat(), touchDistances,
            touchScrollFactor * density * millisecondsPerPixel,
            true)
        // The tooltip is placed 28 dp above the vertical center of the selection area's left edge.
        touchIndicator = ValueTooltip.attachWith(this, "").also { tooltip ->
          val selectionArea = obtainSelectionArea(pool)
          tooltip.positionAt(selectionArea.left, selectionArea.centerY() - 28 * density)
        }
      }
      event.isActionUp -> {
        // ON TOUCH UP
        videoStateHolder.seekTo(trimSettingsHolder.clampedStartTime)
        videoStateHolder.stopSeek()
        touchIndicator?.detach()
        touchIndicator = null
      }
      else -> {
        // ON TOUCH MOVE
        event.history.use(pool).apply {
          // Each move is applied relative to dragOffsetPixel, not to the previous move, so drag
          // steps do not pile up.
          startInNanosecondsFromDrag()
        }
        touchIndicator?.also { indicator ->
          indicator.showText(audioOverlaySettingsHolder.startInNanoseconds.formatTime())
        }
      }
    }

    return super.onTouchEvent(rawEvent).also {
      pool.recycle()
    }
  }

  /**
   * Despite its name, this holds the start time in milliseconds captured when the gesture began.
   */
  private var dragOffsetPixel = 0f

  /**
   * Minimum and maximum start time in milliseconds for the current gesture.
   */
  private val touchDistances = floatArrayOf(0f, 0f)

  private fun TouchGesture.TransformDiff.startInNanosecondsFromDrag() {

    // Dragging right lowers the start, so the waveform moves with the finger. Example: 5000 ms −
    // 100 px × 10 ms/px = 4000 ms.
    val startInMilliSeconds = dragOffsetPixel - xDiff * millisecondsPerPixel

    val clampedStartInMilliSeconds =
        FloatMath.clamp(startInMilliSeconds, touchDistances, touchScrollFactor * density * millisecondsPerPixel, true)

    setStartInNanoseconds((clampedStartInMilliSeconds * 1_000_000).roundToLong())
  }

  private fun setStartInNanoseconds(nanoSeconds: Long) {
    // A second clamp, separate from the drag range, limits the start to between minus the
    // remaining trim duration and the audio duration.
    audioOverlaySettingsHolder.startInNanoseconds = LongMath.clamp(
        nanoSeconds,
        -trimSettingsHolder.remainingDuration,
        audioOverlaySettingsHolder.getAudioDuration()
    )
  }

  private var touchIndicator: ValueTooltip? = null

  /**
   * The value 1 stands in when there is no usable source, and it feeds the drag range's upper
   * bound.
   */
  private var durationInNanoseconds: Long = 1

  fun setAudioSource(source: AudioSource?) {
    sourceLock.withLock {
      // Nothing happens when the same source is set again. A source without format info clears the
      // reader, just as null does.
      if (audioSourceWrapper?.audioSource != source) {
        val audioFormatInfo = source?.fetchFormatInfo()
        if (audioFormatInfo != null) {
          audioSourceWrapper = AudioSourceReader(source, false)
          durationInNanoseconds = audioFormatInfo.durationInNanoseconds
        } else {
          audioSourceWrapper = null
          durationInNanoseconds = 1

        }
        // The waveform is reloaded on every change, including clearing, so stale samples are
        // dropped.
        waveformTask.post()
      }
    }
  }

  companion object {
    @JvmField
    var waveColorDefault = 0xFFFFFFFF.toInt()
    @JvmField
    var waveColorPlayed = 0xFF2677FD.toInt()
    @JvmField
    var waveColorOutside = 0xFF606060.toInt()

    /** How big do we draw this in relation to the own with.   */
    @JvmField
    var selectionAreaRatio = 2 / 3f

    /** How many pixels between two samples.    */
    @JvmField
    var waveSpacingFactor = 7f
    @JvmField
    var waveStrokeWidthDp = 3f

    /** How far the touch will scroll.    */
    @JvmField
    var touchScrollFactor = 10f
  }

  /**
   * The peak is reset to 500 at each load, which keeps quiet audio from being scaled up beyond
   * that baseline.
   */
  private var peakAmplitude = 500

  private class WaveformLoader(name: String, private val view: AudioPlayWindowSliderView) : ThreadUtils.NamedThread(name) {
    override fun run() {
      // The lock serializes loader runs, so only one loop fills the arrays at a time.
      view.waveformLock.withLock {
        val audioSourceWrapper = view.audioSourceWrapper

        if (audioSourceWrapper != null && view.audioSource != null &&
            view.videoStateHolder.duration >= view.trimSettingsHolder.minimalLength) {
          // Reads the width on the UI thread after asking for layout, up to eleven times with no
          // delay between reads. It stops early once the width is positive or the view is
          // detached.
          var trys = 10
          var settingWidth: Int

          // Retry until the view has been laid out or got detached
          while (run {
                settingWidth = ThreadUtils.runOnUiThread {
                  view.requestLayout()
                  view.width
                }
                view.attached && settingWidth <= 0
              } && trys-- > 0) {
          }

          if (settingWidth > 0) {
            val fetchFormatInfo = view.audioSource?.fetchFormatInfo() ?: return
            fetchFormatInfo.durationInNanoseconds.takeIf { it > 1 }?.let { durationNanoSeconds ->
              val samplePerSecond = (1_000_000_000 / view.nanosecondsPerPixel / (waveSpacingFactor * view.density)).roundToInt().coerceAtLeast(10)
              // The array covers the duration in seconds as returned by DurationConverter. Later
              // indices fall back to stubs in onDraw.
              val samples = ShortArray((DurationConverter.convert(durationNanoSeconds, TimeUnit.NANOSECONDS, TimeUnit.SECONDS).toInt() * samplePerSecond).coerceAtLeast(0))

              // The buffer holds a tenth of a second of samples, with at least 2.
              val tempBufferSize = (samplePerSecond / 10).coerceAtLeast(2)
              val tempBuffer = ShortArray(
                  tempBufferSize
              )
              // TIME TO REPLACE ALL
              view.secondsPerSample = samplePerSecond.toDouble() / 1_000_000_000
              view.waveformSamples = samples

              // The first partial redraw waits 100 ms.
              var lastUiUpdate = SystemClock.uptimeMillis() + 100
              var nowAtCurrentDataPos = 0L
              view.peakAmplitude = 500
              // Reading goes on until the position returned by readData reaches this length, even
              // after the array is full.
              val dataLength = AudioSourceReader.PcmTimeConverter.convertFloor(durationNanoSeconds, samplePerSecond)
              var count = 0
              while (nowAtCurrentDataPos < dataLength) {
                nowAtCurrentDataPos = audioSourceWrapper.readData(tempBuffer, nowAtCurrentDataPos, samplePerSecond, 1)

                if (count < samples.lastIndex) {
                  for (i in 0 until tempBufferSize) {
                    val value = abs(tempBuffer[i].toInt())
                    if (count <= samples.lastIndex) {
                      // Each stored sample is at least 1, so loaded positions never draw with zero
                      // height.
                      samples[count++] = value.coerceAtLeast(1).toShort()
                      view.peakAmplitude = max(value, view.peakAmplitude)
                    } else {
                      break
                    }
                  }
                }

                if (lastUiUpdate < SystemClock.uptimeMillis()) {
                  // Partial redraws happen at most every 100 ms. The loop stops early if the
                  // source was replaced or the view detached, and the reader is then released
                  // here.
                  if (audioSourceWrapper == view.audioSourceWrapper) {
                    if (!view.attached) {
                      view.sourceLock.withLock {
                        // The field is cleared only if setAudioSource has not already swapped it,
                        // and the check runs under sourceLock for that reason.
                        if (view.audioSourceWrapper == audioSourceWrapper) view.audioSourceWrapper = null
                      }
                      audioSourceWrapper.release()
                      return
                    }
                    view.postInvalidate()
                  } else {
                    audioSourceWrapper.release()
                    return
                  }
                  lastUiUpdate = SystemClock.uptimeMillis() + 100
                }
              }
              // The final redraw shows the complete waveform.
              view.postInvalidate()
              // Released after a full read of the current source.
              audioSourceWrapper.release()
            }
          } else {
            // The width never became positive, so a single-element array leaves only index 0
            // drawable.
            view.waveformSamples = ShortArray(1)
          }
        } else {
          // Without a source, or when the video is shorter than the minimal trim length, the
          // waveform is emptied and redrawn.
          view.waveformSamples = ShortArray(1)
          view.postInvalidate()
        }
      }
    }
  }


}
