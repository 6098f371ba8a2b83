/*
 * Checks that each ExifMode carries the right EXIF tags from a tagged source JPEG onto a freshly
 * encoded one. The source is built once per test instance with Make, Model and Artist set through
 * ExifInterface. copyWith runs one mode, writes the result to a file and reads four tags back, so
 * each assertion compares a whole map of tag name to value, with null for a tag the output lacks.
 */
package ly.img.android.pesdk.backend.exif

import android.graphics.Bitmap
import android.media.ExifInterface
import exif.ExifWriter.ExifTag
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import ly.img.android.pesdk.backend.exif.modes.ExifMode
import ly.img.android.pesdk.backend.exif.modes.ExifModeBlackListCopy
import ly.img.android.pesdk.backend.exif.modes.ExifModeCopyAll
import ly.img.android.pesdk.backend.exif.modes.ExifModeCopyNothing
import ly.img.android.pesdk.backend.exif.modes.ExifModeWhiteListCopy
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExifModeTest {

  @get:Rule
  val folder = TemporaryFolder()

  /**
   * Encodes a blank 16 x 16 bitmap at quality 90, which gives a small JPEG with no EXIF tags of
   * its own.
   */
  private fun jpeg(): ByteArray {
    val bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)
    return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
  }

  /** The source photo: a JPEG with maker, model and artist. */
  private val source: ByteArray by lazy {
    val file = folder.newFile("source.jpg").apply { writeBytes(jpeg()) }
    // saveAttributes rewrites the file in place, which is why the bytes are read from it only
    // after this block.
    ExifInterface(file.path).apply {
      setAttribute(ExifInterface.TAG_MAKE, "Maker")
      setAttribute(ExifInterface.TAG_MODEL, "Model 1")
      setAttribute(ExifInterface.TAG_ARTIST, "Artist")
      saveAttributes()
    }
    file.readBytes()
  }

  /**
   * Orientation is put on the mode before writing, so it reads back as "1" in every expected map,
   * even for the mode that copies nothing; the other three values can only come from the source.
   */
  private fun copyWith(mode: ExifMode): Map<String, String?> {
    mode.putTag(ExifTag.ORIENTATION, 1.toShort())
    val out = ByteArrayOutputStream()
    mode.writeExif(ByteArrayInputStream(source), ByteArrayInputStream(jpeg()), out, false)
    // Each call writes to a new name built from System.nanoTime, since ExifInterface reads from a
    // path here and several calls share the temporary folder within one test.
    val file = File(folder.root, "out${System.nanoTime()}.jpg").apply { writeBytes(out.toByteArray()) }
    val exif = ExifInterface(file.path)
    return listOf(ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_ARTIST, ExifInterface.TAG_ORIENTATION)
      .associateWith { exif.getAttribute(it) }
  }

  @Test
  fun eachModeCopiesItsTags() {
    assertEquals(
      mapOf("Make" to "Maker", "Model" to "Model 1", "Artist" to "Artist", "Orientation" to "1"),
      copyWith(ExifModeCopyAll())
    )
    assertEquals(
      mapOf("Make" to null, "Model" to null, "Artist" to null, "Orientation" to "1"),
      copyWith(ExifModeCopyNothing())
    )
    assertEquals(
      mapOf("Make" to "Maker", "Model" to null, "Artist" to null, "Orientation" to "1"),
      copyWith(ExifModeWhiteListCopy(ExifTag.MAKE))
    )
    assertEquals(
      mapOf("Make" to "Maker", "Model" to "Model 1", "Artist" to null, "Orientation" to "1"),
      copyWith(ExifModeBlackListCopy(ExifTag.ARTIST))
    )
  }
}
