/*
 * Renders each clock, date, time, weekday and weather sticker drawable in the list through
 * ImageSource inside an editor context. For each one it checks that it reports a positive size,
 * draws a bitmap of exactly that size and leaves at least one pixel not fully transparent. Native
 * graphics mode makes the drawing reach real pixels.
 */
package app.clock.widget

import android.content.ContextWrapper
import android.graphics.Color
import app.license.ProductType
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.sticker_smart.LeftBlackSticker
import ly.img.android.pesdk.backend.sticker_smart.LeftWhitePaddedSticker
import ly.img.android.pesdk.backend.sticker_smart.LeftWhiteSticker
import ly.img.android.pesdk.backend.sticker_smart.TopBlackSticker
import ly.img.android.pesdk.backend.sticker_smart.TopWhitePaddedSticker
import ly.img.android.pesdk.backend.sticker_smart.TopWhiteSticker
import ly.img.android.pesdk.ui.activity.StateHandlerProvider
import org.robolectric.RuntimeEnvironment
import weather.HostWeatherProvider
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SmartStickerDrawTest {

  /**
   * Adding a sticker class to this list puts it under the same size and content checks; each class
   * is handed to ImageSource.create.
   */
  private val widgets: List<Class<out CanvasDecoderDrawable>> = listOf(
    BlackBackgroundClockFaceWidget::class.java, BlackClockFaceWidget::class.java,
    WhiteBackgroundClockFaceWidget::class.java, WhiteClockFaceWidget::class.java,
    BlackDateOutlineWidget::class.java, BlackDateWidget::class.java, BoldDateWidget::class.java,
    CyanDateWidget::class.java, LargeDateWidget::class.java, TransparentDateWidget::class.java,
    WhiteDateOutlineWidget::class.java,
    BlackTimeTextWidget::class.java, CyanTimeTextWidget::class.java, WhiteTimeTextWidget::class.java,
    BlackWeekdayWidget::class.java, BoldWeekdayWidget::class.java, CyanWeekdayWidget::class.java,
    ShadowWeekdayWidget::class.java, WhiteOutlineWeekdayWidget::class.java, WhiteWeekdayWidget::class.java,
    WhiteDualTimeBoxWidget::class.java,
    LeftBlackSticker::class.java, LeftWhitePaddedSticker::class.java, LeftWhiteSticker::class.java,
    TopBlackSticker::class.java, TopWhitePaddedSticker::class.java, TopWhiteSticker::class.java
  )

  /** An editor's context: the weather stickers read the weather provider from its state. */
  private class EditorContext(private val handler: StateHandler) :
    ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerProvider {
    override fun getStateHandler() = handler
  }

  /**
   * A PESDK state handler whose SmartStickerConfig is given HostWeatherProvider as its provider
   * class before updateWeatherProvider is called, so the update works from that class.
   */
  private val editor = EditorContext(StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null).apply {
    getOrCreate(SmartStickerConfig::class.java).apply {
      weatherProviderClass = HostWeatherProvider::class.java
      updateWeatherProvider()
    }
  })

  @Test
  fun eachStickerDrawsItsSizeWithContent() {
    for (widget in widgets) {
      // The context is set on the source before its size is read, so drawables that look up the
      // editor's state can find it.
      val source = ImageSource.create(widget).apply { context = editor }
      val size = source.size
      assertTrue("${widget.simpleName} has a size", size.width > 0 && size.height > 0)
      // The bitmap is requested at the reported size; a null result fails the test with a
      // NullPointerException instead of a named assert.
      val bitmap = source.getBitmap(size.width, size.height, true)!!
      assertEquals(widget.simpleName, size.width, bitmap.width)
      assertEquals(widget.simpleName, size.height, bitmap.height)
      // All pixels are read into one array. A widget whose every pixel has alpha 0 fails the last
      // assert, while a single pixel with alpha 1 is enough to pass it.
      val pixels = IntArray(bitmap.width * bitmap.height)
      bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
      assertTrue("${widget.simpleName} draws something", pixels.any { Color.alpha(it) != 0 })
    }
  }
}
