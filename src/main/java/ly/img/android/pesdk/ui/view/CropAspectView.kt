/*
 * A view that draws the outline of a rectangle whose width-to-height ratio is aspect. The
 * rectangle is scaled to the largest size that fits the padded area and is centred in it. Setting
 * aspect invalidates the view so that it is drawn again.
 */
package ly.img.android.pesdk.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import jp.forkiz.app.R

/**
 * The icon of a crop aspect: an outlined rectangle of the aspect (width / height), as large as
 * fits into the view.
 */
class CropAspectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var aspect: Float = 1f
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.imgly_text)
    }

    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke width is taken off each side so that the outline stays inside the view.
        val inset = paint.strokeWidth
        val width = width - paddingLeft - paddingRight - 2 * inset
        val height = height - paddingTop - paddingBottom - 2 * inset
        if (width <= 0 || height <= 0 || aspect <= 0) return
        // For a free area of 100 by 50, aspect 1 gives 2 > 1, so the height limits the rectangle
        // to 50 by 50; aspect 4 gives 2 < 4, so the width limits it to 100 by 25.
        val (w, h) = if (width / height > aspect) Pair(height * aspect, height) else Pair(width, width / aspect)
        val cx = paddingLeft + inset + width / 2
        val cy = paddingTop + inset + height / 2
        rect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2)
        canvas.drawRect(rect, paint)
    }
}
