/*
 * Extends TextDesign with a design that uppercases text and gives each line a randomly chosen
 * block style: left-aligned, right-aligned, plain, or masked with a banderole image. createLine
 * chooses the style from one of two random ranges depending on the line's word count, and
 * createMaskedLine makes sure at most one masked block appears per layout. layout resets that mask
 * flag before it delegates, and banderoles are written to the parcel after the base data.
 */
package ly.img.android.pesdk.backend.text_design.layout

import random.ImageSourceProvider
import random.RangeRandomSource
import random.ValueFactory
import shapes.Shape
import app.text.base.TextAttributes
import app.text.base.SimpleTextBlock
import app.text.base.TextBlock
import textlayout.TextLayout
import masked.MaskedTextBlock
import aligned.AlignedTextBlock
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.text.base.WordList
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import support.getRequiredAsset

open class TextDesignBlocks : TextDesign {

  override val textStyle: Shape?
    get() = blockTextStyle

  /**
   * The kind of block requested for a line; createMaskedLine may downgrade masked to noMask.
   */
  protected enum class BlockType {
    noMask,
    masked
  }

  private var blockTextStyle: Shape? = null
  /**
   * Set by the first masked block of a layout and cleared at the start of each layout.
   */
  private var maskUsed = false

  protected val isMaskUsed: Boolean get() = maskUsed

  private val maskRandomSource = ValueFactory.register(
      RangeRandomSource { (0..2) }, observers)
  private val layoutRandomSource = ValueFactory.register(
      RangeRandomSource { (0..3) }, observers)

  /**
   * Assigned in each constructor body, which runs after the property initializers, so
   * banderoleProvider reads this list through a lambda.
   */
  protected lateinit var banderoles: List<TextDesignBanderole>

  private val banderoleProvider = ValueFactory.register(
      ImageSourceProvider { banderoles }, observers)

  constructor() : this(defaultIdentifier, defaultFonts, defaultBanderoles)

  constructor(parcel: Parcel) : super(parcel) {
    padding.set(0f, 0f, 0f, 0f)
    // The parcel constructor sets padding and spacing the same way as the other constructor,
    // because neither value is stored in the parcel.
    setLineSpacing(0.008333334f)

    banderoles = (parcel.createTypedArrayList(TextDesignBanderole.CREATOR))!!

  }

  constructor(
      identifier: String,
      fonts: List<String>,
      banderoles: List<TextDesignBanderole> = defaultBanderoles
  )
      : super(identifier, fonts) {
    padding.set(0f, 0f, 0f, 0f)
    setLineSpacing(0.008333334f)

    this.banderoles = banderoles
  }

  override fun normalizeText(inputText: String): String =
      super.normalizeText(inputText).uppercase()

  /**
   * Once a mask has been used in this layout, any further masked request becomes a
   * SimpleTextBlock.
   */
  protected open fun createMaskedLine(
      words: WordList,
      type: BlockType,
      width: Float,
      attributes: TextAttributes
  ): TextBlock = when (if (maskUsed) BlockType.noMask else type) {
    BlockType.noMask -> SimpleTextBlock(words, width, attributes)
    BlockType.masked -> {
      maskUsed = true

      val banderole: TextDesignBanderole = banderoleProvider.get()

      // The masked block ignores the passed attributes; it uses the banderole's font, looked up
      // through assetConfig, and centre alignment.
      val maskAttributes = TextAttributes(
          fontAsset = getRequiredAsset(this.assetConfig, FontAsset::class, banderole.fontIdentifier()),
          align = Paint.Align.CENTER
      )

      MaskedTextBlock(
          words,
          width,
          maskAttributes,
          banderole.imageSource(),
          banderole.createRect(width),
          null,
          -1
      )
    }
  }

  override fun layout(text: String, viewPortWidth: Float): TextLayout {
    // Clearing the flag first lets each new layout contain one masked block again.
    maskUsed = false
    return super.layout(text, viewPortWidth)
  }

  override fun createLine(
      words: WordList,
      lineIndex: Int,
      width: Float,
      attributes: TextAttributes
  ): TextBlock {
    // For lines with fewer than 3 words, value 0 of the range 0..2 asks for a mask, while 1 and 2
    // give a plain block.
    return if (words.size < 3) {
      val wordListType = when (maskRandomSource.next()) {
        0 -> BlockType.masked
        1 -> BlockType.noMask
        2 -> BlockType.noMask
        else -> throw RuntimeException("Random out of range")
      }
      createMaskedLine(words, wordListType, width, attributes)
    } else {
      // For longer lines, values 0 to 3 choose left-aligned, right-aligned, masked or plain.
      val wordListType = layoutRandomSource.next()
      when (wordListType) {
        0 -> AlignedTextBlock(
            words,
            width,
            attributes,
            AlignedTextBlock.Side.left
        )
        1 -> AlignedTextBlock(
            words,
            width,
            attributes,
            AlignedTextBlock.Side.right
        )
        2 -> createMaskedLine(words, BlockType.masked, width, attributes)
        3 -> SimpleTextBlock(words, width, attributes)
        else -> throw RuntimeException("Random out of range")
      }
    }
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // Banderoles follow the base data, matching the read order in the parcel constructor.
    dest.writeTypedList(banderoles)
  }

  /**
   * ID and defaultIdentifier hold the same string.
   */
  companion object {
    /**
     * identifier of [TextDesignBlocks]
     */
    @JvmField
    val defaultIdentifier: String = "imgly_text_design_blocks"

    @JvmField
    val ID: String = defaultIdentifier

    private val defaultFonts: List<String> = listOf(
        "imgly_font_outfit_bold"
    )

    private val defaultBanderoles = listOf(
        TextDesignBanderole.FIRST,
        TextDesignBanderole.SECOND
    )

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignBlocks> = object : Parcelable.Creator<TextDesignBlocks> {
      override fun createFromParcel(source: Parcel): TextDesignBlocks = TextDesignBlocks(source)
      override fun newArray(size: Int): Array<TextDesignBlocks?> = arrayOfNulls(size)
    }
  }
}
