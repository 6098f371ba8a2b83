/*
 * Renders a weather sticker made of an icon bitmap and a short temperature text, with the icon
 * either above the text or to its left. calculateSize and draw both read the same cached text and
 * text bounds, so the measured size and the drawn layout agree. The text is built once from the
 * weather provider in SmartStickerConfig, which is fetched through the state handler on first use.
 * A non-transparent box color adds 150 padding on each side and a rounded background behind the
 * content.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.smart.WeatherProvider

import resources.StringResources
import ly.img.android.pesdk.utils.DimenUtils
import app.widget.base.BaseWidget

/**
 * boxColor defaults to 0, which equals Color.TRANSPARENT, so subclasses that leave it out get no
 * box and zero padding.
 */
open class SmartWeatherSticker(context: Context, textColor: Int, val icon: Int, boxColor: Int = 0, val iconAlignment: Alignment) : BaseWidget(context) {

    /**
     * Backed by configLazy, so the state handler is only queried on the first read.
     */
    private val config: SmartStickerConfig
        get() = configLazy.value

    /**
     * Built by generateText on the first read and cached afterwards, so later provider changes do
     * not alter it.
     */
    val text: String
        get() = textLazy.value

    /**
     * Measured at fontSize and cached; calculateSize and draw both position content from these
     * bounds.
     */
    val textBounds: MultiRect
        get() = textBoundsLazy.value

    enum class Alignment {
        Top, Left
    }

    private val configLazy = lazy { stateHandler.getOrCreate(SmartStickerConfig::class.java) }
    val imageSource = ImageSource.create(icon).also { it.context = context }
    val drawableFont = getDrawableFont(BaseWidget.FontFamily.OpenSans)
    /**
     * Applied on every side, so a box adds 300 to both width and height.
     */
    val padding = if (boxColor == Color.TRANSPARENT) 0f else 150f
    /**
     * Null here makes draw skip the background.
     */
    val boxPaint = if (boxColor != Color.TRANSPARENT) Paint().apply { isAntiAlias = true; color = boxColor } else null
    val textPaint = TextPaint().apply {
        typeface = drawableFont.font
        isAntiAlias = true
        isFilterBitmap = true
        textAlign = Paint.Align.LEFT
        // Uses the same size that textBounds is measured with, so the drawn text matches its
        // measured bounds.
        textSize = fontSize
        color = textColor
    }
    private val textLazy = lazy { generateText() }
    private val textBoundsLazy = lazy { drawableFont.calculateTextBounds(text, fontSize) }

    /**
     * Example for Top with a box: 1024 + 300 = 1324 wide and 1047 + 300 = 1347 high.
     */
    override fun calculateSize(): ImageSize {
        return when (iconAlignment) {
            // The top layout has a fixed content size
            Alignment.Top -> ImageSize(
                    DimenUtils.roundToInt(1024 + 2 * padding),
                    DimenUtils.roundToInt(1047 + 2 * padding)
            )
            Alignment.Left -> {
                val imageSize = imageSource.size
                // Example with no box, a 200-wide icon and 500-wide text: 200 + 45 + 500 = 745
                // wide, with the height taken from the icon alone.
                ImageSize(
                        DimenUtils.roundToInt(imageSize.width + 45 + textBounds.width + 2 * padding),
                        DimenUtils.roundToInt(imageSize.height + 2 * padding)
                )
            }
        }
    }

    /**
     * The box is painted first so that the icon and text sit on top of it.
     */
    override fun draw(canvas: Canvas) {
        boxPaint?.let { paint ->
            val rect = MultiRect.obtain(0, 0, size.width, size.height)
            canvas.drawRoundRect(rect, CORNER_RADIUS, CORNER_RADIUS, paint)
            rect.recycle()
        }

        val imageSize = imageSource.size
        // If the icon bitmap cannot be obtained, only the box (if any) is drawn.
        val bitmap = imageSource.bitmap ?: return
        when (iconAlignment) {
            Alignment.Top -> {
                val x = padding
                val y = padding
                val rect = MultiRect.obtain(x, y, x + imageSize.width, y + imageSize.height)
                canvas.drawBitmap(bitmap, null, rect, Paint().apply { isAntiAlias = true })
                rect.recycle()

                // Subtracting the bounds' center centers the text horizontally, whatever its left
                // offset.
                val textX = size.width / 2f - textBounds.centerX()
                // Sets the baseline so the lowest point of the text sits padding above the bottom
                // edge.
                val textY = size.height - textBounds.getBottom() - padding
                canvas.drawText(text, textX, textY, textPaint)
            }
            Alignment.Left -> {
                val x = padding
                val y = padding
                val rect = MultiRect.obtain(x, y, x + imageSize.width, y + imageSize.height)
                canvas.drawBitmap(bitmap, null, rect, Paint().apply { isAntiAlias = true })
                rect.recycle()

                // Right-aligns the text so its right edge sits padding in from the sticker's right
                // side.
                val textX = size.width - textBounds.getRight() - padding
                // Places the top of the text 115 below the padding edge
                val textY = 115 - textBounds.getTop() + padding
                canvas.drawText(text, textX, textY, textPaint)
            }
        }
    }

    open fun generateText(): String {
        // Without a configured provider, the sticker shows Error.
        val provider = config.getWeatherProvider() ?: return "Error"
        provider.getForecast()
        // Maps the provider's unit to a symbol; for Celsius the result is two dashes followed by
        // °C.
        val unit = when (provider.getUnit()) {
            WeatherProvider.TemperatureUnit.Fahrenheit -> "°F"
            WeatherProvider.TemperatureUnit.Celsius -> "°C"
            WeatherProvider.TemperatureUnit.Kelvin -> "°K"
        }
        return "––" + unit
    }

    private companion object {
        /**
         * Gives a corner radius of 210 for the rounded box.
         */
        const val CORNER_RADIUS = 60f * 3.5f

        @Keep
        const val PROVIDER_NAME = "WeatherProvider"

        const val fontSize = 320f

        /**
         * A replaceable factory for the waiting text: it uses the localized string when a context
         * is given and the literal fallback otherwise.
         */
        @JvmField
        var defaultText: (Context?) -> String = { context ->
            context?.getString(StringResources.waitText) ?: "Wait..."
        }
    }
}
