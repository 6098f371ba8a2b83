/*
 * Lays out a fixed nine-word sentence with each listed text design and checks four things. The
 * same seed must give the same layout, every word must be kept in order, most designs must vary
 * across seeds 1 to 20, and TextRenderer must draw visible ink. One StateHandler with registered
 * fonts is shared by all designs.
 */
package text.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.license.ProductType
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksCondensed
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrate
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubble
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubbleComic
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated
import ly.img.android.pesdk.backend.text_design.layout.TextDesignWatercolor
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignBlocksLight_V3_5_0
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignSunshine_V3_5_0
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextRendererTest {

  private val text = "one two three four five six seven eight nine"

  /**
   * Fonts are registered once here and shared, so every design is bound to the same asset set.
   */
  private val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null).apply {
    val fonts = RuntimeEnvironment.getApplication().assets.list("fonts")!!
    // Each name becomes the asset id "imgly_font_<name>" with the first file in fonts/ starting
    // with that id and a dot. For example, imgly_font_ultra.otf would give
    // fonts/imgly_font_ultra.otf, and a missing file falls back to the outfit_bold font.
    getStateModel(AssetConfig::class.java).addAssets(
      *listOf("outfit_bold", "ostrich_sans_heavy", "ostrich_sans_bold", "ostrich_sans_black", "rasa_regular", "permanent_marker", "cookie_regular", "handycheera_regular",
      "sue_ellen_francisco", "allison_regular", "ultra", "bungee_inline", "petit_formal_script", "montserrat_light").map { name ->
        FontAsset("imgly_font_$name", "fonts/" + (fonts.firstOrNull { it.startsWith("imgly_font_$name.") } ?: "imgly_font_outfit_bold.ttf"))
      }.toTypedArray()
    )
  }

  /** The words of each line and the kind of block each line is, for a seed. */
  private fun layoutOf(design: TextDesign, seed: Long): List<Pair<List<String>, String>> {
    // The handler is bound before the seed and layout calls, so the design can reach the
    // registered fonts.
    design.bindStateHandler(handler)
    design.notifyObservers(seed)
    // Every design gets the same 1000-unit width, so any difference between seeds comes from the
    // seed alone.
    val layout = design.layout(text, 1000f)
    // Pairs each line's words with its block's simple class name, so layouts compare by value; zip
    // stops at the shorter of the two lists.
    return layout.lines.zip(layout.lines()).map { (words, block) -> words.toList() to block.javaClass.simpleName }
  }

  @Test
  fun aDesignLaysOutTheSameWordsTheSameWayForASeedAndDraws() {
    val designs = listOf(
      TextDesignBlocks(), TextDesignBlocksCondensed(), TextDesignMasked(), TextDesignMaskedBadge(), TextDesignMaskedSpeechBubble(),
      TextDesignMaskedSpeechBubbleComic(), TextDesignWatercolor(), TextDesignRotated(), TextDesignParticles(), TextDesignMultiline(), TextDesignCelebrate(),
      TextDesignBlocksLight(), TextDesignCelebrateSimple(), TextDesignEqualWidth(), TextDesignEqualWidthFat(), TextDesignSunshine(),
      TextDesignBlocksLight_V3_5_0(), TextDesignSunshine_V3_5_0()
    )
    for (design in designs) {
      val first = layoutOf(design, 7)
      assertEquals(first, layoutOf(design, 7))
      // After lower-casing, the words must match the input in order, so a design may change case
      // but may not drop, add or reorder words.
      assertEquals(text.split(" "), first.flatMap { it.first }.map { it.lowercase() })
      // TextDesignMultiline and TextDesignCelebrate are exempt; every other design must produce at
      // least two distinct layouts across seeds 1 to 20.
      if (design !is TextDesignMultiline && design !is TextDesignCelebrate) assertTrue((1L..20L).map { layoutOf(design, it) }.toSet().size > 1)

      val renderer = TextRenderer(handler)
      renderer.generateLayout(design, text, 7)
      val width = 500
      // Height comes from the aspect ratio; for example, a ratio of 2.0 at width 500 gives 250
      // rows.
      val bitmap = Bitmap.createBitmap(width, Math.round(width / renderer.aspectRatio), Bitmap.Config.ARGB_8888)
      renderer.draw(Canvas(bitmap), width.toFloat(), Color.BLACK, false)
      val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
      // At least 2% of the pixels must have ink; at 500 by 250 that means more than 2500 of
      // 125000.
      assertTrue(pixels.count { Color.alpha(it) != 0 } > pixels.size / 50)
    }
  }
}
