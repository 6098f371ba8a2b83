package editor.layer

import android.graphics.Canvas
import android.graphics.Color
import app.license.AppContextHolder
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.Y_2
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.MathUtils2

/**
 * Touch handle drawn from a drawable resource; its scale is set to the bitmap's pixel size.
 */
class BitmapHandle(private val type: Anchor, resId: Int) : TouchableLayer() {

    enum class Anchor { CENTER, BOTTOM }

    /**
     * tintColor lives in the companion, so one change applies to every handle.
     */
    override fun getColor(): Int = tintColor
    private val bitmap = BitmapUtils.drawableToBitmap(AppContextHolder.context().resources, resId)

    init {
        // CENTER puts the pivot at the bitmap's middle and BOTTOM at its bottom center, so x and y
        // name that point.
        when (type) {
            BitmapHandle.Anchor.CENTER -> {
                pivot[0] = 0.5f
                pivot[1] = 0.5f
            }
            BitmapHandle.Anchor.BOTTOM -> {
                pivot[0] = 0.5f
                pivot[1] = 1f
            }
        }
        scaleX = bitmap.width.toFloat()
        scaleY = bitmap.height.toFloat()
        isActive = true
    }

    override fun drawContent(canvas: Canvas) {
        // The destination covers the bitmap at its own size; a null source rect draws the whole
        // bitmap.
        val sourceRect = MultiRect.obtain(0, 0, bitmap.width, bitmap.height)
        canvas.drawBitmap(bitmap, null, sourceRect, paint)
        sourceRect.a()
    }

    override fun measureDistance(vectorPos: Y_2): Float {
        val localPoint = Y_2.a()
        localPoint.w0(worldMatrix)
        localPoint.c0(vectorPos.S(), vectorPos.T())
        val distance = MathUtils2.distance(0f, 0f, localPoint.S(), localPoint.T())
        localPoint.a()
        return distance
    }

    companion object {
        @JvmField
        var tintColor = Color.WHITE
    }
}
