package pixelbuffer

import android.graphics.Bitmap
import java.nio.ByteBuffer

/** Pixels read from a texture: [width] × [height] RGBA bytes, top row first. */
class PixelBuffer(val buffer: ByteBuffer, val width: Int, val height: Int)

object PixelBufferUtils {
    /** The pixels as an ARGB_8888 bitmap (whose memory layout is RGBA bytes). */
    @JvmStatic
    fun toBitmap(pixels: PixelBuffer): Bitmap {
        val bitmap = Bitmap.createBitmap(pixels.width.coerceAtLeast(1), pixels.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        pixels.buffer.rewind()
        bitmap.copyPixelsFromBuffer(pixels.buffer)
        return bitmap
    }
}
