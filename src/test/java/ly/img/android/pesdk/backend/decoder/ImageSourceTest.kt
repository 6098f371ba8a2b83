/*
 * Checks that ImageSource tells PNG, JPEG and GIF apart by their bytes and not by file names,
 * decodes to a requested size, and that a source built from drawable states picks the image of the
 * matching state both before and after a parcel round trip. Test images are made with Bitmap under
 * native graphics mode and written to a TemporaryFolder that JUnit empties after each test.
 */
package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Parcel
import java.io.File
import ly.img.android.pesdk.backend.model.constant.DrawableState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageSourceTest {

  @get:Rule
  val folder = TemporaryFolder()

  /**
   * Creates a named file in the temporary folder holding the given bytes.
   */
  private fun file(name: String, bytes: ByteArray): File = folder.newFile(name).apply { writeBytes(bytes) }

  private fun compressed(format: Bitmap.CompressFormat): ByteArray {
    // A 40x30 bitmap filled with red, compressed at quality 90 in the given format.
    val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    return java.io.ByteArrayOutputStream().also { bitmap.compress(format, 90, it) }.toByteArray()
  }

  /** A 2x1 GIF89a: global colour table of two colours, one image, LZW data, trailer. */
  private val gif = byteArrayOf(
    0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 0x02, 0x00, 0x01, 0x00, 0x80.toByte(), 0x00, 0x00,
    0xFF.toByte(), 0x00, 0x00, 0x00, 0x00, 0xFF.toByte(),
    0x2C, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x01, 0x00, 0x00,
    0x02, 0x02, 0x44, 0x0A, 0x00, 0x3B
  )

  @Test
  fun formatIsToldFromTheBytesAndTheImageDecodes() {
    // The names lie on purpose: only the bytes tell the format.
    val png = ImageSource.create(file("a.jpg", compressed(Bitmap.CompressFormat.PNG)))
    val jpeg = ImageSource.create(file("b.gif", compressed(Bitmap.CompressFormat.JPEG)))
    val gifSource = ImageSource.create(file("c.png", gif))

    assertEquals(ImageFileFormat.PNG, png.imageFormat)
    assertEquals(ImageFileFormat.JPEG, jpeg.imageFormat)
    assertEquals(ImageFileFormat.GIF, gifSource.imageFormat)

    // The JPEG reports the full 40x30 size of the bitmap that was encoded.
    assertEquals(40, jpeg.size.width)
    assertEquals(30, jpeg.size.height)
    // Asking for 20x20 keeps the 4:3 ratio: the width limits, 40 halves to 20 and 30 halves to 15,
    // and a pixel near the middle is still red.
    val half = png.getBitmap(20, 20, false)!!
    assertEquals(20, half.width)
    assertEquals(15, half.height)
    assertEquals(Color.RED, half.getPixel(10, 7))
  }

  @Test
  fun aStateSetShowsTheImageOfTheMatchedStateAlsoAfterAParcel() {
    // An 8x8 PNG of one colour, compressed at quality 100.
    fun png(color: Int) = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
      .let { java.io.ByteArrayOutputStream().also { out -> it.compress(Bitmap.CompressFormat.PNG, 100, out) }.toByteArray() }
    // The default state maps to the red image and the pressed state to the blue one.
    val source = ImageSource.create(
      StateSource(DrawableState(), Uri.fromFile(file("normal.png", png(Color.RED)))),
      StateSource(DrawableState(android.R.attr.state_pressed), Uri.fromFile(file("pressed.png", png(Color.BLUE))))
    )
    val parcel = Parcel.obtain()
    source.writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    // The copy is read back through ImageSource.CREATOR from the rewound parcel.
    val restored = ImageSource.CREATOR.createFromParcel(parcel)
    parcel.recycle()

    // The original and the restored copy must both resolve states the same way.
    for (imageSource in listOf(source, restored)) {
      val pressed = imageSource.getBitmap(8, 8, false, DrawableState(android.R.attr.state_pressed))!!
      assertEquals(Color.BLUE, pressed.getPixel(4, 4))
      val normal = imageSource.getBitmap(8, 8, false, DrawableState())!!
      assertEquals(Color.RED, normal.getPixel(4, 4))
    }
  }
}
