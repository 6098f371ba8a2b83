/*
 * Checks that a LUT filter asset makes a lookup bitmap whose width equals its cube size times its
 * column count and its texture size, and that a duotone asset survives a parcel round trip and
 * compares by value.
 */
package ly.img.android.pesdk.assets.filter.basic

import android.os.Parcel
import ly.img.android.pesdk.backend.filter.DuotoneFilterAsset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BasicFilterAssetTest {

  /**
   * Writes the receiver into a fresh Parcel and rewinds to position 0 so the creator reads from
   * the start; the parcel is recycled once the copy exists.
   */
  private inline fun <reified T> T.parcelled(creator: android.os.Parcelable.Creator<T>): T where T : android.os.Parcelable {
    val parcel = Parcel.obtain()
    writeToParcel(parcel, 0)
    parcel.setDataPosition(0)
    return creator.createFromParcel(parcel).also { parcel.recycle() }
  }

  @Test
  fun basicFiltersCarryTheirTablesAndColours() {
    val lut = ColorFilterAssetSin()
    val bitmap = lut.getLutBitmap()
    assertEquals(lut.cubeSize * lut.columnCount, bitmap.width)
    assertEquals(bitmap.width, lut.textureSize)

    val peach = DuotoneFilterAssetPeach()
    val copy = peach.parcelled(DuotoneFilterAsset.CREATOR)
    assertEquals(peach.colorDark, copy.colorDark)
    // Two assets with the same id and colours are equal, and changing only the light colour to 0
    // makes them differ.
    assertEquals(DuotoneFilterAsset(peach.id, peach.colorDark, peach.colorLight), DuotoneFilterAsset(peach.id, peach.colorDark, peach.colorLight))
    assertNotEquals(DuotoneFilterAsset(peach.id, peach.colorDark, 0), DuotoneFilterAsset(peach.id, peach.colorDark, peach.colorLight))
  }
}
