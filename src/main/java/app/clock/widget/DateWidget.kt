/*
 * Date text widget. Each call to generateText formats the current moment in the long date style of
 * the default locale. The color, font, outline and shadow are passed to BaseTextWidget, and
 * outline and shadow stay transparent unless a caller supplies them.
 */
package app.clock.widget

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import app.widget.base.BaseTextWidget
import app.widget.base.BaseWidget.FontFamily
import java.text.DateFormat
import java.util.Date

open class DateWidget(
    context: Context,
    @ColorInt color: Int,
    font: FontFamily = FontFamily.OpenSans,
    @ColorInt outlineColor: Int = Color.TRANSPARENT,
    @ColorInt shadowColor: Int = Color.TRANSPARENT
) : BaseTextWidget(context, color, font, outlineColor, shadowColor) {

    override val baseSize: Float = 152f
    override val padding: Float = 38f

    override fun generateText(): String {
        return DateFormat.getDateInstance(DateFormat.LONG).format(Date())
    }

}
