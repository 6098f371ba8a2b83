/*
 * Shows the time as hour:minute text, with a lowercase am/pm marker at the bottom right when the
 * device uses 12-hour time. The date, the locale and the format choice are fixed at construction,
 * so the strings show the time at which the widget was created. The marker font, rect and paint
 * exist only in 12-hour mode. In 24-hour mode they are null, empty or unused, and the marker
 * offset is 0.
 */
package app.clock.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextPaint
import android.text.format.DateFormat
import androidx.annotation.ColorInt
import app.text.TextLayout
import app.widget.base.BaseTextWidget
import app.widget.base.BaseWidget.FontFamily
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class TimeTextWidget(
    context: Context,
    @ColorInt markerColor: Int,
    @ColorInt color: Int,
    font: FontFamily = FontFamily.OpenSans,
    @ColorInt outlineColor: Int = Color.TRANSPARENT,
    @ColorInt shadowColor: Int = Color.TRANSPARENT
) : BaseTextWidget(context, color, font, outlineColor, shadowColor) {

    override val baseSize: Float = 330f

    private val date: Date = Date()
    private val locale: Locale = Locale.getDefault()

    /**
     * `true` if the time is shown as `hh:mm` with an am/pm marker, `false` for `HH:mm`.
     */
    protected val is12HourFormat = !DateFormat.is24HourFormat(context)

    /**
     * The pattern hh gives 01 to 12 and HH gives 00 to 23, both padded with a leading zero.
     */
    protected val hourText: String = SimpleDateFormat(
        if (is12HourFormat) "hh" else "HH",
        locale
    ).format(date)

    protected val minuteText: String = SimpleDateFormat(
        "mm",
        locale
    ).format(date)

    protected val markerFont: TextLayout? = if (is12HourFormat) getDrawableFont(FontFamily.OpenSans) else null
    /**
     * Example: an English locale in the afternoon gives PM, which is lowered to pm.
     */
    protected val markerText: String = if (is12HourFormat) SimpleDateFormat("a", locale).format(date).lowercase(locale) else ""
    protected val markerTextSize: Float = 100f

    protected val markerPaint: TextPaint? by lazy {
        if (!is12HourFormat) return@lazy null
        TextPaint(basePaint).apply {
            textSize = markerTextSize
            typeface = markerFont!!.typeface
            this.color = markerColor
        }
    }

    /**
     * markerOffset reads this while the object is being constructed, so markerFont and markerText
     * must be declared above it so that they are already initialized.
     */
    protected val markerRect: MultiRect by lazy {
        val font = this.markerFont
        val rect = if (font != null) {
            font.measure(markerText, markerTextSize)
        } else null

        return@lazy rect ?: MultiRect.obtainEmpty()
    }

    /**
     * Returns the margin at the bottom if it is the 12 hour format.
     */
    override val markerOffset: Float = if (is12HourFormat) 50 + markerRect.height() else 0f

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawMarker(canvas)
    }

    /**
     * Subtracting the rect's right and bottom from the size puts the marker's far edges on the
     * canvas edges, so the marker is aligned right and bottom. DualTimeBoxWidget calls this
     * directly because its draw does not call super.draw.
     */
    fun drawMarker(canvas: Canvas) {
        if (is12HourFormat) {
            canvas.drawText(
                markerText,
                size.width - markerRect.right,
                size.height - markerRect.bottom,
                markerPaint!!
            )
        }
    }

    override fun generateText(): String {
        return "$hourText:$minuteText"
    }

}
