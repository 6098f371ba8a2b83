/*
 * Lays out a two-line text with each of several text designs at a width of 600 and checks the
 * blocks that come out. For every design it finds a seed whose layout has exactly two lines. It
 * then checks the optional block above and below the text, that the text blocks hold the layout's
 * lines word for word, and that no input word is lost or reordered. Last, the normalized bounds
 * must lie within 0 to 1, and every block must be as wide as those bounds scaled to 600.
 */
package ly.img.android.pesdk.backend.text_design.layout

import app.license.ProductType
import decoration.LineLayout
import decorations.ImageBlock
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignBlocksLight_V3_5_0
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignSunshine_V3_5_0
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignLayoutTest {

  private val handler = StateHandler(RuntimeEnvironment.getApplication(), ProductType.PESDK, null).apply {
    val fonts = RuntimeEnvironment.getApplication().assets.list("fonts")!!
    // Every file in the assets' fonts folder becomes a FontAsset named by the part before its
    // first dot, so a file x.ttf gets the id x and the path fonts/x.ttf.
    getStateModel(AssetConfig::class.java).addAssets(*fonts.map { FontAsset(it.substringBefore('.'), "fonts/$it") }.toTypedArray())
  }

  private val text = "first line of text\nand the second one"

  @Test
  fun eachDesignLaysOutATwoLineTextIntoBlocksInsideTheWidth() {
    val width = 600f
    // The design, the kind of block it puts above the lines and below them (null: none).
    val designs = listOf(
      Triple(TextDesignBlocksLight(), LineLayout::class.java, LineLayout::class.java),
      Triple(TextDesignBlocksLight_V3_5_0(), null, null),
      Triple(TextDesignCelebrateSimple(), ImageBlock::class.java, null),
      Triple(TextDesignEqualWidth(), null, null),
      Triple(TextDesignEqualWidthFat(), null, null),
      Triple(TextDesignSunshine(), ImageBlock::class.java, ImageBlock::class.java),
      Triple(TextDesignSunshine_V3_5_0(), ImageBlock::class.java, ImageBlock::class.java)
    )
    for ((design, above, below) in designs) {
      design.bindStateHandler(handler)
      // The celebrating designs put one word in five on a line at most, so they get a longer text.
      val input = if (design is TextDesignCelebrate) "$text and two more words" else text
      // Seeds 1 to 50 are passed in turn to notifyObservers before each layout. The sequence is
      // lazy, so it stops at the first two-line result, and first throws NoSuchElementException if
      // no layout has two lines.
      val layout = (1L..50L).asSequence()
        .map { seed -> design.notifyObservers(seed); design.layout(input, width) }
        .first { it.lines.size == 2 }

      val blocks = layout.lines()
      val textBlocks = blocks.drop(if (above != null) 1 else 0).dropLast(if (below != null) 1 else 0)
      // When no block is expected, takeIf gives null on both sides, so only designs with a
      // decoration compare the class of their first block.
      assertEquals(design.id, above, blocks.first().javaClass.takeIf { above != null })
      assertEquals(design.id, below, blocks.last().javaClass.takeIf { below != null })
      assertEquals(design.id, layout.lines.map { it.map(String::lowercase) }, textBlocks.map { it.words.map(String::lowercase) })
      assertEquals(design.id, input.split(' ', '\n'), layout.lines.flatten().map(String::lowercase))

      val bounds = layout.bounds()
      assertTrue(design.id, bounds.left >= 0f && bounds.right <= 1f && bounds.left < bounds.right)
      for (block in blocks) {
        // For bounds from 0.05 to 0.95, each block must be 0.9 x 600 = 540 wide, within 0.01.
        assertEquals(design.id, bounds.width() * width, block.size().width(), 0.01f)
        assertTrue(design.id, block.size().height() > 0f)
      }
    }
  }
}
