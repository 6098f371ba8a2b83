/*
 * Renders an analog clock face on a 1024 by 1024 canvas as a filled disk, a stroked ring and two
 * hands joined into one path. The hour and minute are read once in the constructor, so every draw
 * shows the time at which the widget was created. In draw, each hand starts as a point straight
 * above the centre and is rotated about the centre by its angle. The fill, the outline and then
 * the hands are painted in that order, which keeps the hands on top.
 */
package app.clock.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.annotation.ColorInt
import ly.img.android.pesdk.backend.model.chunk.TransformMatrix
import app.widget.base.BaseWidget
import ly.img.android.pesdk.backend.model.ImageSize
import java.util.Calendar

open class ClockFaceWidget(
    context: Context,
    @ColorInt handColor: Int,
    @ColorInt fillColor: Int,
    @ColorInt outlineColor: Int
) : BaseWidget(context) {

    private companion object ClockFaceDefaults {
        const val CENTER_X = 512f

        const val CENTER_Y = 512f

        const val HOUR_LINE_LENGTH = 265f

        const val MINUTE_LINE_LENGTH = 355f

        /**
         * A ring 40 wide centred on radius 492 reaches 492 + 20 = 512 from the centre, which is
         * exactly the canvas edge.
         */
        const val RADIUS = 492f

        const val LINE_WIDTH = 60f

        const val OUTLINE_WIDTH = 40f
    }

    private val outlinePaint: Paint
    private val fillPaint: Paint
    private val handPaint: Paint

    private val calendar: Calendar
    private val hour: Int
    private val minute: Int

    init {
        outlinePaint = Paint().apply {
            isAntiAlias = true
            color = outlineColor
            style = Paint.Style.STROKE
            strokeWidth = OUTLINE_WIDTH
        }

        fillPaint = Paint().apply {
            isAntiAlias = true
            color = fillColor
            style = Paint.Style.FILL
        }

        handPaint = Paint().apply {
            isAntiAlias = true
            color = handColor
            style = Paint.Style.STROKE
            strokeWidth = LINE_WIDTH
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.BEVEL
        }

        calendar = Calendar.getInstance()
        // Calendar.HOUR runs from 0 to 11 and the minutes are not added to it, so the hour hand
        // only ever points at whole hours.
        hour = calendar.get(Calendar.HOUR)
        minute = calendar.get(Calendar.MINUTE)
    }

    override fun calculateSize(): ImageSize {
        return ImageSize(1024, 1024)
    }

    override fun draw(canvas: Canvas) {
        val hourPoint = floatArrayOf(CENTER_X, CENTER_Y - HOUR_LINE_LENGTH)
        val minutePoint = floatArrayOf(CENTER_X, CENTER_Y - MINUTE_LINE_LENGTH)

        TransformMatrix.obtain().let {
            // Example: hour 3 gives 90 degrees, which moves the tip from (512, 247) to (777, 512).
            it.setRotate(((hour * 360f) / 12f), CENTER_X, CENTER_Y)
            it.mapPoints(hourPoint)
            it.recycle()
        }

        TransformMatrix.obtain().let {
            it.setRotate(((minute * 360f) / 60f), CENTER_X, CENTER_Y)
            it.mapPoints(minutePoint)
            it.recycle()
        }

        // The path runs from the hour tip to the centre to the minute tip, so the bevel join
        // shapes the corner at the centre.
        Path().apply {
            moveTo(hourPoint[0], hourPoint[1])
            lineTo(CENTER_X, CENTER_Y)
            lineTo(minutePoint[0], minutePoint[1])
        }.let {
            canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, fillPaint)
            canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, outlinePaint)
            canvas.drawPath(it, handPaint)
        }
    }

}
