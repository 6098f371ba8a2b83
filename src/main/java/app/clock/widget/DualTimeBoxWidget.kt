/*
 * Draws the hour and the minute in two separate boxes. The dial bitmap is painted at the left edge
 * with the hour centred in it, then at the right edge with the minute centred in it, and the am/pm
 * marker inherited from TimeTextWidget goes below them. Outline and shadow are always transparent,
 * and the base background is suppressed.
 */
package app.clock.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.annotation.ColorInt
import ly.img.android.pesdk.utils.DimenUtils
import app.license.ApplicationHolder
import app.widget.base.BaseWidget.FontFamily
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.BitmapUtils

open class DualTimeBoxWidget(
    context: Context,
    @ColorInt markerColor: Int,
    @ColorInt color: Int,
    font: FontFamily = FontFamily.OpenSans
) : TimeTextWidget(
    context, markerColor, color, font, Color.TRANSPARENT, Color.TRANSPARENT
) {

    companion object {
        const val boxLeafWidth = 478

        const val boxLeafHeight = 478
    }

    override val margin: Float = 30f

    /**
     * Measured once, on first use. Subtracting its centre from a box centre puts the text's centre
     * on the box centre.
     */
    protected val hourRect: MultiRect by lazy {
        drawableFont.measure(hourText, baseSize)
    }

    protected val minuteRect: MultiRect by lazy {
        drawableFont.measure(minuteText, baseSize)
    }

    override fun drawBackground(canvas: Canvas) {
        // No background
    }

    override fun calculateSize(): ImageSize {
        // The height is one box plus the marker strip, so in 24-hour mode the value passed to
        // toIntSize is 478.
        return ImageSize(1024, DimenUtils.toIntSize(boxLeafHeight + markerOffset))
    }

    override fun draw(canvas: Canvas) {
        val resources: Resources = context?.resources ?: ApplicationHolder.resources
        // The dial bitmap is decoded again on every draw.
        val drawable = BitmapUtils.decodeResource(resources, ImageResources.dial)
        val paint = Paint().apply {
            isFilterBitmap = true
        }
        MultiRect.obtain(0, 0, boxLeafWidth, boxLeafHeight).let {
            canvas.drawBitmap(drawable, null, it, paint)
            canvas.drawText(hourText, it.centerX() - hourRect.centerX(), it.centerY() - hourRect.centerY(), textPaint)
            // The same pooled rect is moved instead of allocated again. With a width of 1024, its
            // left edge becomes 1024 - 478 = 546, and it is recycled only after both boxes are
            // drawn.
            it.offsetTo(size.width - it.width(), 0f)
            canvas.drawBitmap(drawable, null, it, paint)
            canvas.drawText(minuteText, it.centerX() - minuteRect.centerX(), it.centerY() - minuteRect.centerY(), textPaint)
            it.recycle()
        }

        drawMarker(canvas)
    }

}
