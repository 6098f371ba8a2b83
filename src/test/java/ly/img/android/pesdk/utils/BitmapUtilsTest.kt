/*
 * Writes a 400×200 JPEG whose left half is red and right half blue, and tags it with an EXIF
 * orientation. It then checks that BitmapUtils reads that rotation and that decodeFileAdjusted
 * downsamples to the asked maximum, turns the image only when asked and crops a centred square
 * when asked. GraphicsMode NATIVE makes Robolectric draw, encode and decode real pixels, which the
 * colour checks depend on.
 */
package ly.img.android.pesdk.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.ExifInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapUtilsTest {

    /**
     * TemporaryFolder deletes its files after each test. newFile fails if the name already exists,
     * so jpeg can be called only once per test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /** A 400x200 JPEG, left half red and right half blue, with the given EXIF orientation. */
    private fun jpeg(orientation: Int): String {
        val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawRect(0f, 0f, 200f, 200f, Paint().apply { color = Color.RED })
            drawRect(200f, 0f, 400f, 200f, Paint().apply { color = Color.BLUE })
        }
        val file = folder.newFile("image.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // The orientation tag is written into the file after compression, so the stored pixels
        // stay unrotated.
        ExifInterface(file.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
            saveAttributes()
        }
        return file.path
    }

    /**
     * The loose thresholds leave room for JPEG colour error around the pure colours.
     */
    private fun isRed(pixel: Int) = Color.red(pixel) > 200 && Color.blue(pixel) < 60
    private fun isBlue(pixel: Int) = Color.blue(pixel) > 200 && Color.red(pixel) < 60

    @Test
    fun decodesAtTheSampleSizeAndRotationAskedFor() {
        val path = jpeg(ExifInterface.ORIENTATION_ROTATE_90)
        assertEquals(90, BitmapUtils.getFileRotation(path))

        // 400 px with a maximum of 100 is sampled by 4, then turned clockwise: 50x100, red on top
        val bitmap = BitmapUtils.decodeFileAdjusted(path, 100, false, true)
        // After a clockwise quarter turn the red left half of the source lies on top, hence red at
        // y=10 and blue at y=90.
        assertEquals(50, bitmap.width)
        assertEquals(100, bitmap.height)
        assertTrue(isRed(bitmap.getPixel(25, 10)))
        assertTrue(isBlue(bitmap.getPixel(25, 90)))

        // without rotation the image stays landscape; a square crop keeps the centre
        val unrotated = BitmapUtils.decodeFileAdjusted(path, 200, false, false)
        // A maximum of 200 halves the 400 px width, giving 200×100.
        assertEquals(200, unrotated.width)
        assertEquals(100, unrotated.height)

        // A maximum of 0 keeps the full 200 px height. The centred 200×200 square spans source x
        // 100 to 300, so its left half is red and its right half blue.
        val square = BitmapUtils.decodeFileAdjusted(path, 0, true, false)
        assertEquals(200, square.width)
        assertEquals(200, square.height)
        assertTrue(isRed(square.getPixel(20, 100)))
        assertTrue(isBlue(square.getPixel(180, 100)))
    }
}
