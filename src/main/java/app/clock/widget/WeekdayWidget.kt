/*
 * Weekday text widget. Each call to generateText formats a fresh Date with the full weekday
 * pattern EEEE in the default locale, for example Monday in English. Styling goes to
 * BaseTextWidget, with outline and shadow transparent by default.
 */
package app.clock.widget

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import app.widget.base.BaseTextWidget
import app.widget.base.BaseWidget.FontFamily
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class WeekdayWidget(
    context: Context,
    @ColorInt color: Int,
    font: FontFamily = FontFamily.OpenSans,
    @ColorInt outlineColor: Int = Color.TRANSPARENT,
    @ColorInt shadowColor: Int = Color.TRANSPARENT
) : BaseTextWidget(context, color, font, outlineColor, shadowColor) {

    override fun generateText(): String {
        return SimpleDateFormat("EEEE", Locale.getDefault()).format(Date())
    }

}
