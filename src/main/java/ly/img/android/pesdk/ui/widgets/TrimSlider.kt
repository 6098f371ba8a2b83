package ly.img.android.pesdk.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import jp.forkiz.app.R
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.views.abstracts.StateView
import media.AudioClip
import theme.ThemeKeys
import java.util.Locale
import kotlin.math.abs

/**
 * A listener whose invoke does nothing for any TrimChangeType.
 */
private object NoOpTrimChangeListener : (TrimSlider.TrimChangeType) -> Unit {
    override operator fun invoke(change: TrimSlider.TrimChangeType) {}
}

/**
 * The time line of the video (or of one composition part) with two knobs for the start and the end
 * of the trim range and a line at the current position. Dragging a knob moves that end of the
 * range, dragging elsewhere seeks the video. Where the times are read and written is set by the
 * get/set functions; by default they are the [TrimSettings] range and the [VideoState] position,
 * or the range of the [selectedVideo] while one is set.
 */
open class TrimSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : StateView(context, attrs, defStyleAttr) {

    /** What a drag changes. */
    enum class TrimChangeType { START, END, POSITION }

    /**
     * The theme flags of the slider: each boolean theme attribute may be overridden per view.
     * [ThemeKeys.ThemeColorKey] draws the range in the accent colour, [ThemeKeys.ThemePlayColorKey]
     * the position line, [ThemeKeys.SliderKnobsColor] the knobs, [ThemeKeys.SliderKnobTextColor]
     * writes the times on the knobs and [trim.ThemeKeys.trimSliderFlag] dims the parts outside the
     * range.
     */
    inner class ThemeReader {
        private val values = HashMap<Int, Boolean>()

        fun getValue(@AttrRes key: Int): Boolean = values[key] ?: run {
            val typedValue = TypedValue()
            context.theme.resolveAttribute(key, typedValue, true) && typedValue.data != 0
        }

        fun setValue(@AttrRes key: Int, value: Boolean) {
            values[key] = value
            invalidate()
        }

        fun setValues(vararg pairs: Pair<Int, Boolean>) {
            pairs.forEach { (key, value) -> values[key] = value }
            invalidate()
        }
    }

    val themeReader = ThemeReader()

    private val trimSettings: TrimSettings by lazy { stateHandler[TrimSettings::class] }
    private val videoState: VideoState by lazy { stateHandler[VideoState::class] }

    /** The composition part whose range is trimmed, or null for the trim range of the whole video. */
    var selectedVideo: AudioClip? = null
        private set

    fun setSelectedVideo(video: AudioClip?) {
        selectedVideo = video
        refresh()
    }

    /** False keeps the knobs from moving (the slider still shows the range). */
    var isControlsEnabled = true

    /** When set, a range keeps the minimal and maximal length of the trim settings. */
    var checkLimits = true

    /** The visible time line; a negative end is the length of the video. */
    var minVisibleTimeInNano = 0L
    var maxVisibleTimeInNano = -1L

    /** The length of one frame (30 fps). */
    val singleFrameDuration = 1_000_000_000L / 30

    var getStartTimeInNanoseconds: () -> Long = {
        selectedVideo?.startTime ?: trimSettings.clampedStartTime
    }
    var setStartTimeInNanoseconds: (Long) -> Unit = { time ->
        selectedVideo?.let { it.startTime = time } ?: trimSettings.applyStartTime(time)
    }
    var getEndTimeInNanoseconds: () -> Long = {
        selectedVideo?.let { if (it.endTime >= 0) it.endTime else it.startTime + it.duration }
            ?: trimSettings.effectiveEndTime.takeIf { it >= 0 } ?: videoState.duration
    }
    var setEndTimeInNanoseconds: (Long) -> Unit = { time ->
        selectedVideo?.let { it.endTime = time } ?: trimSettings.applyEndTime(time)
    }
    var getCurrentTimeInNanoseconds: () -> Long = { videoState.currentTime }

    /** Seeks to the time and returns the time the slider shows. */
    var setCurrentTimeInNanoseconds: (Long) -> Long = { time ->
        val proposed = time.coerceIn(startTimeInNanoseconds, maxOf(startTimeInNanoseconds, endTimeInNanoseconds))
        videoState.seekTo(proposed)
        proposed
    }

    /** Moves the whole range: start and length. */
    var setStartAndDuration: (Long, Long) -> Unit = { start, duration ->
        setStartTimeInNanoseconds(start)
        setEndTimeInNanoseconds(start + duration)
    }

    /** Called when a drag ends, with what it changed. */
    var onSeekDone: (TrimChangeType) -> Unit = NoOpTrimChangeListener

    val startTimeInNanoseconds: Long get() = getStartTimeInNanoseconds()
    val endTimeInNanoseconds: Long get() = getEndTimeInNanoseconds()
    val currentTimeInNanoseconds: Long get() = getCurrentTimeInNanoseconds()

    private val visibleEnd: Long
        get() = maxVisibleTimeInNano.takeIf { it >= 0 }
            ?: selectedVideo?.let { it.videoSource.fetchFormatInfo()?.durationInNanoseconds }
            ?: videoState.duration

    private val knobRadius = 10 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10 * density }
    private var dragThumb: TrimChangeType? = null
    private var shownPosition = 0L

    /** Reads the range and position again and redraws. */
    open fun refresh() {
        shownPosition = currentTimeInNanoseconds
        invalidate()
    }

    open fun updateTrimRange() = refresh()

    open fun updatePresentationTime() {
        if (dragThumb == null) {
            shownPosition = currentTimeInNanoseconds
            invalidate()
        }
    }

    /** The time as minutes:seconds. */
    open fun formatTime(time: Long): String {
        val seconds = (time.coerceAtLeast(0) / 1_000_000_000L)
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
    }

    private val trackLeft get() = paddingLeft + knobRadius
    private val trackRight get() = width - paddingRight - knobRadius

    private fun timeToX(time: Long): Float {
        val span = (visibleEnd - minVisibleTimeInNano).toFloat()
        if (span <= 0f) return trackLeft
        return trackLeft + (trackRight - trackLeft) * ((time - minVisibleTimeInNano) / span).coerceIn(0f, 1f)
    }

    private fun xToTime(x: Float): Long {
        val fraction = ((x - trackLeft) / (trackRight - trackLeft)).coerceIn(0f, 1f)
        return minVisibleTimeInNano + ((visibleEnd - minVisibleTimeInNano) * fraction.toDouble()).toLong()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val accent = ContextCompat.getColor(context, R.color.imgly_accent)
        val plain = ContextCompat.getColor(context, R.color.imgly_slider_track)
        val text = ContextCompat.getColor(context, R.color.imgly_text)
        val centerY = height / 2f
        val startX = timeToX(startTimeInNanoseconds)
        val endX = timeToX(endTimeInNanoseconds)

        paint.color = plain
        canvas.drawRect(trackLeft, centerY - 2 * density, trackRight, centerY + 2 * density, paint)
        paint.color = if (themeReader.getValue(ThemeKeys.ThemeColorKey)) accent else text
        canvas.drawRect(startX, centerY - 4 * density, endX, centerY + 4 * density, paint)
        if (themeReader.getValue(trim.ThemeKeys.trimSliderFlag)) {
            paint.color = ContextCompat.getColor(context, R.color.imgly_overlay_scrim)
            canvas.drawRect(0f, 0f, startX, height.toFloat(), paint)
            canvas.drawRect(endX, 0f, width.toFloat(), height.toFloat(), paint)
        }
        paint.color = if (themeReader.getValue(ThemeKeys.SliderKnobsColor)) accent else text
        canvas.drawCircle(startX, centerY, knobRadius, paint)
        canvas.drawCircle(endX, centerY, knobRadius, paint)
        if (themeReader.getValue(ThemeKeys.SliderKnobTextColor)) {
            paint.color = text
            canvas.drawText(formatTime(startTimeInNanoseconds), startX - knobRadius, centerY - 2 * knobRadius, paint)
            canvas.drawText(formatTime(endTimeInNanoseconds), endX - knobRadius, centerY - 2 * knobRadius, paint)
        }
        val positionX = timeToX(shownPosition)
        paint.color = if (themeReader.getValue(ThemeKeys.ThemePlayColorKey)) accent else text
        canvas.drawRect(positionX - density, 0f, positionX + density, height.toFloat(), paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isControlsEnabled || !isEnabled) return false
        val time = xToTime(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val startX = timeToX(startTimeInNanoseconds)
                val endX = timeToX(endTimeInNanoseconds)
                val touchRadius = 2 * knobRadius
                dragThumb = when {
                    abs(event.x - startX) <= touchRadius && abs(event.x - startX) <= abs(event.x - endX) -> TrimChangeType.START
                    abs(event.x - endX) <= touchRadius -> TrimChangeType.END
                    else -> TrimChangeType.POSITION
                }
                videoState.startSeek()
                parent?.requestDisallowInterceptTouchEvent(true)
                moveThumb(time)
            }
            MotionEvent.ACTION_MOVE -> moveThumb(time)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moveThumb(time)
                val thumb = dragThumb
                dragThumb = null
                videoState.stopSeek()
                if (thumb != null) onSeekDone(thumb)
            }
        }
        return true
    }

    private fun moveThumb(time: Long) {
        val minLength = if (checkLimits) trimSettings.minimalLength else 0L
        val maxLength = if (checkLimits && selectedVideo == null) trimSettings.maximumLength else Long.MAX_VALUE
        when (dragThumb) {
            TrimChangeType.START -> {
                val end = endTimeInNanoseconds
                val lower = maxOf(minVisibleTimeInNano, if (maxLength == Long.MAX_VALUE) Long.MIN_VALUE else end - maxLength)
                setStartTimeInNanoseconds(time.coerceIn(lower, maxOf(lower, end - minLength)))
                shownPosition = setCurrentTimeInNanoseconds(startTimeInNanoseconds)
            }
            TrimChangeType.END -> {
                val start = startTimeInNanoseconds
                val upper = if (maxLength == Long.MAX_VALUE) visibleEnd else minOf(visibleEnd, start + maxLength)
                setEndTimeInNanoseconds(time.coerceIn(minOf(upper, start + minLength), upper))
                shownPosition = setCurrentTimeInNanoseconds(endTimeInNanoseconds - singleFrameDuration)
            }
            TrimChangeType.POSITION -> shownPosition = setCurrentTimeInNanoseconds(time)
            null -> return
        }
        invalidate()
    }
}
