package ly.img.android.pesdk.backend.frame

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import frame.InsideMode
import frame.TileMode
import ly.img.android.pesdk.backend.decoder.ImageSource
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CustomPatchFrameRendererTest {

  @get:Rule
  val folder = TemporaryFolder()

  /** A PNG of one colour and the given size. */
  private fun tile(color: Int, width: Int, height: Int): ImageSource {
    val file = folder.newFile()
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return ImageSource.create(file)
  }

  @Test
  fun capsAndTilesAreDrawnWhereTheLayoutPutsThem() {
    // Horizontal strips span the width; the left strip's caps differ in height (20 and 30).
    val top = FrameImageGroup(tile(Color.RED, 20, 10), tile(Color.GREEN, 10, 10), TileMode.Repeat, tile(Color.BLUE, 20, 10))
    val left = FrameImageGroup(tile(Color.MAGENTA, 10, 20), tile(Color.YELLOW, 10, 10), TileMode.Repeat, tile(Color.CYAN, 10, 30))
    val asset = CustomPatchFrameAsset(InsideMode.HorizontalInside, top, left, null, null)

    val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
    // 0.1 of the shorter side (100): strips 10 pixels thick.
    CustomPatchFrameRenderer(asset).draw(Canvas(bitmap), Rect(0, 0, 200, 100), RectF(0f, 0f, 200f, 100f), 0.1f, Paint())

    val expected = mapOf(
      (5 to 5) to Color.RED, (18 to 8) to Color.RED, // top start cap 0..20
      (22 to 5) to Color.GREEN, (100 to 5) to Color.GREEN, (178 to 5) to Color.GREEN, // tiles 20..180
      (182 to 5) to Color.BLUE, (195 to 5) to Color.BLUE, // top end cap 180..200
      (5 to 12) to Color.MAGENTA, (5 to 28) to Color.MAGENTA, // left start cap below the top strip, 20 high
      (5 to 32) to Color.YELLOW, (5 to 58) to Color.YELLOW, // left tiles 30..60
      (5 to 62) to Color.CYAN, (5 to 88) to Color.CYAN, // left end cap above the bottom strip, 30 high
      (100 to 50) to Color.TRANSPARENT, (195 to 50) to Color.TRANSPARENT
    )
    for ((point, color) in expected) {
      assertEquals("pixel at $point", Integer.toHexString(color), Integer.toHexString(bitmap.getPixel(point.first, point.second)))
    }
  }
}
