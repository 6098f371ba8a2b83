/*
 * Checks how a zoom ratio becomes a crop of the sensor's active array, and when a zoom setting
 * reports support, using a fake characteristics provider that answers with fixed values.
 */
package camera.zoom

import android.graphics.Rect
import camera.CameraCharacteristicsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZoomTest {
  /**
   * Fake provider in which the same max value answers both the maximum zoom ratio and the maximum
   * digital zoom.
   */
  private class Characteristics(
      private val activeArray: Rect?, private val min: Float, private val max: Float
  ) : CameraCharacteristicsProvider {
    override fun getActiveArraySize() = activeArray
    override fun getMinZoomRatio() = min
    override fun getMaxZoomRatio() = max
    override fun getMaxDigitalZoom() = max
  }

  @Test fun cropRegionShrinksAroundTheCentreByTheClampedZoom() {
    val array = Rect(0, 0, 4000, 3000)
    // Zoom 2 halves each side to 2000 x 1500 and keeps it centred: left (4000 - 2000) / 2 = 1000,
    // top (3000 - 1500) / 2 = 750.
    assertEquals(Rect(1000, 750, 3000, 2250), ZoomUtils.computeCropRegion(2f, array, 1f, 4f))
    // below the minimum the whole array is used, above the maximum the maximum zoom
    assertEquals(Rect(0, 0, 4000, 3000), ZoomUtils.computeCropRegion(0.5f, array, 1f, 4f))
    // 10 is clamped to 4, giving 1000 x 750 with left 1500 and top 1125.
    assertEquals(Rect(1500, 1125, 2500, 1875), ZoomUtils.computeCropRegion(10f, array, 1f, 4f))
  }

  @Test fun zoomIsSupportedOnlyWithAnActiveArrayAndARange() {
    assertFalse(CameraZoomSetting(Characteristics(null, 1f, 4f)).isZoomSupported)
    assertFalse(CameraZoomSetting(Characteristics(Rect(0, 0, 40, 30), 1f, 1f)).isZoomSupported)
    val setting = CameraZoomSetting(Characteristics(Rect(0, 0, 40, 30), 0.5f, 4f))
    assertTrue(setting.isZoomSupported)
    assertEquals(0.5f, setting.minZoom, 0f)
    assertEquals(4f, setting.maxZoom, 0f)
  }
}
