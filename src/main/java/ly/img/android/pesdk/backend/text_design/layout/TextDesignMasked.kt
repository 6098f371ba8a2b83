/*
 * Builds the lines of a text design and draws some of them, chosen at random, on a mask image with
 * the text placed inside the mask's text area. createLines records how many lines there are before
 * the base class makes them, and createLine uses that count to find the last line. For each line,
 * createLine draws from maskChance to decide between a masked and a plain block, then from
 * maskChoice to pick one of the allowed masks. Subclasses change only the alignment, whether just
 * the last line may be masked, and which masks are allowed.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.text.base.SimpleTextBlock
import app.text.base.TextAttributes
import app.text.base.TextBlock
import app.text.base.WordList
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import masked.MaskedTextBlock
import random.RandomSource
import random.RangeRandomSource
import random.ValueFactory
import textdesignres.BanderoleImages

/**
 * Lines of text, some of them (at random) drawn on a mask image: the text sits inside the mask's
 * text area.
 */
open class TextDesignMasked : TextDesign {

  /** A mask image, [heightRatio] of the line width high; the text goes into its [textArea] (fractions). */
  class Mask(private val image: Int, private val heightRatio: Float, private val textArea: MultiRect) {
    fun imageSource(): ImageSource = ImageSource.create(image)

    fun createRect(width: Float): MultiRect = MultiRect.obtain(0f, 0f, width, width * heightRatio)

    /**
     * The text area is given as fractions of the mask's rect, so each edge is scaled by the width
     * or by the derived height. For the default mask at width 100, the height is 30 and the text
     * rect is (10, 4.5, 90, 25.5).
     */
    fun createTextRect(width: Float): MultiRect {
      val height = width * heightRatio
      return MultiRect.obtain(textArea.left * width, textArea.top * height, textArea.right * width, textArea.bottom * height)
    }

    companion object {
      private fun area(left: Float, top: Float, right: Float, bottom: Float) = MultiRect.permanent(left, top, right, bottom)

      @JvmStatic
      fun defaultMask() = Mask(BanderoleImages.MASK_DEFAULT, 0.3f, area(0.1f, 0.15f, 0.9f, 0.85f))

      @JvmStatic
      fun badgeMask() = Mask(BanderoleImages.MASK_BADGE, 0.5f, area(0.2f, 0.25f, 0.8f, 0.75f))

      @JvmStatic
      fun speechBubbleMask() = Mask(BanderoleImages.MASK_SPEECH_BUBBLE, 0.4f, area(0.1f, 0.1f, 0.9f, 0.7f))

      @JvmStatic
      fun speechBubbleComicMask() = Mask(BanderoleImages.MASK_SPEECH_BUBBLE_COMIC, 0.45f, area(0.12f, 0.12f, 0.88f, 0.7f))

      @JvmStatic
      fun firstWatercolorMask() = Mask(BanderoleImages.MASK_WATERCOLOR_1, 0.3f, area(0.1f, 0.15f, 0.9f, 0.85f))

      @JvmStatic
      fun secondWatercolorMask() = Mask(BanderoleImages.MASK_WATERCOLOR_2, 0.3f, area(0.1f, 0.15f, 0.9f, 0.85f))

      @JvmStatic
      fun thirdWatercolorMask() = Mask(BanderoleImages.MASK_WATERCOLOR_3, 0.3f, area(0.1f, 0.15f, 0.9f, 0.85f))
    }
  }

  /**
   * Yields values from 0 to 1, and a line is masked only when it draws 0. Registering it with
   * observers ties it into the design's random values, as with maskChoice.
   */
  private val maskChance = ValueFactory.register(RangeRandomSource { (0..1) }, observers)
  private val maskChoice = ValueFactory.register(RandomSource(), observers)
  /**
   * Set by createLines before the base class builds the lines, because createLine compares each
   * lineIndex with it to find the last line.
   */
  private var lineCount = 0

  constructor() : this(ID, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  /** The alignment of the lines' text. */
  protected open fun getAlign(): Paint.Align = Paint.Align.LEFT

  /** True if only the last line may be drawn on a mask. */
  protected open fun randomOnlyLastLineWithMask(): Boolean = false

  /** The masks a line of [words] may be drawn on. */
  protected open fun freezeMask(words: WordList): List<Mask> = listOf(Mask.defaultMask())

  override fun createLines(lines: ArrayList<WordList>, width: Float): MutableList<TextBlock> {
    lineCount = lines.size
    return super.createLines(lines, width)
  }

  override fun createLine(words: WordList, lineIndex: Int, width: Float, attributes: TextAttributes): TextBlock {
    val lineAttributes = TextAttributes(attributes.fontAsset, getAlign())
    // When only the last line may be masked, a design with 3 lines allows masking only at
    // lineIndex 2. Otherwise every line may be masked.
    val mayMask = !randomOnlyLastLineWithMask() || lineIndex == lineCount - 1
    return if (mayMask && maskChance.next() == 0) {
      val masks = freezeMask(words)
      // With a single mask in the list, as every design here has, the index is always 0.
      val mask = masks[maskChoice.nextInt(masks.size)]
      // The mask rect and the text rect both come from the line width, and the text colour is
      // fixed to white.
      MaskedTextBlock(words, width, lineAttributes, mask.imageSource(), mask.createRect(width), mask.createTextRect(width), Color.WHITE)
    } else {
      SimpleTextBlock(words, width, lineAttributes)
    }
  }

  companion object {
    const val ID = "imgly_text_design_masked"

    private val DEFAULT_FONTS = listOf("imgly_font_outfit_bold", "imgly_font_rasa_regular")

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignMasked> = object : Parcelable.Creator<TextDesignMasked> {
      override fun createFromParcel(source: Parcel) = TextDesignMasked(source)
      override fun newArray(size: Int): Array<TextDesignMasked?> = arrayOfNulls(size)
    }
  }
}
