/*
 * Draws a drawable resource as a touchable bitmap layer whose pivot sits at its centre or its
 * bottom centre, depending on `Anchor`. The bitmap is decoded once at construction. Its pixel size
 * becomes the layer's `scaleX` and `scaleY`, the same extent `drawContent` draws into. Touch
 * distance is measured in local coordinates from the local origin. The colour comes from the
 * shared companion `tintColor`.
 */
package editor.layer

import android.graphics.Canvas
import android.graphics.Color
import app.license.AppContextHolder
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.utils.SpriteVector
import ly.img.android.pesdk.utils.BitmapUtils
import ly.img.android.pesdk.utils.MathUtils2

class BitmapHandle(private val type: Anchor, resId: Int) : TouchableLayer() {

    enum class Anchor { CENTER, BOTTOM }

    override val color: Int get() = tintColor
    private val bitmap = BitmapUtils.drawableToBitmap(AppContextHolder.context().resources, resId)

    init {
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
        // The destination rect is taken from a pool and returned after drawing. The null source
        // rect draws the whole bitmap.
        val sourceRect = MultiRect.obtain(0, 0, bitmap.width, bitmap.height)
        canvas.drawBitmap(bitmap, null, sourceRect, paint)
        sourceRect.recycle()
    }

    /**
     * Maps the touch point through `worldMatrix` into local coordinates and returns its distance
     * to the local origin, so a touch exactly on the origin gives 0.
     */
    override fun measureDistance(vectorPos: SpriteVector): Float {
        val localPoint = SpriteVector.obtain()
        localPoint.setup(worldMatrix, 1f, 1f)
        localPoint.setPosition(vectorPos.sourceX, vectorPos.sourceY)
        val distance = MathUtils2.distance(0f, 0f, localPoint.sourceX, localPoint.sourceY)
        localPoint.recycle()
        return distance
    }

    /**
     * There is one value for all handles, and every `BitmapHandle` reads it through `color`.
     */
    companion object {
        @JvmField
        var tintColor = Color.WHITE
    }
}
