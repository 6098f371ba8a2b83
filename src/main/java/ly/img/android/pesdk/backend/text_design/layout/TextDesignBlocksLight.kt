/*
 * Builds a block design whose lines are plain text blocks framed by two decorative line blocks.
 * createLines lets the parent build the text blocks. It then puts a thin long line before them and
 * a thicker long-and-short line after them, both sized from the maximum aspect ratio.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import app.text.base.SimpleTextBlock
import app.text.base.TextBlock
import decoration.LineLayout
import decoration.LineLayout.LineType
import app.text.base.TextAttributes
import app.text.base.WordList

open class TextDesignBlocksLight : TextDesignBlocks {
  constructor() : this(defaultIdentifier, defaultFonts)

  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  /**
   * The block type is ignored, so a line the parent would mask is drawn as an ordinary text block.
   */
  override fun createMaskedLine(
    words: WordList,
    type: BlockType,
    maxAspectRation: Float,
    attributes: TextAttributes,
  ): TextBlock = SimpleTextBlock(words, maxAspectRation, attributes)

  override fun createLines(
    lines: ArrayList<WordList>,
    maxAspectRation: Float,
  ): MutableList<TextBlock> {
    val textBlocks = super.createLines(lines, maxAspectRation)
    val topText = LineLayout(maxAspectRation, maxAspectRation * (4f / 125f), type = LineType.longLine)
    topText.prepare()
    val underline = LineLayout(maxAspectRation, maxAspectRation * (10f / 125f), type = LineType.longAndShortLine)
    underline.prepare()

    // Index 0 places the top line before the first text line, while the underline is appended
    // after the last one.
    textBlocks.add(0, topText)

    textBlocks.add(underline)
    return textBlocks
  }

  companion object {
    const val defaultIdentifier: String = "imgly_text_design_blocks_light"

    const val ID = defaultIdentifier
    private val defaultFonts =
      listOf(
        "imgly_font_sue_ellen_francisco",
      )

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignBlocksLight> =
      object : Parcelable.Creator<TextDesignBlocksLight> {
        override fun createFromParcel(source: Parcel) = TextDesignBlocksLight(source)

        override fun newArray(size: Int): Array<TextDesignBlocksLight?> {
          return arrayOfNulls(size)
        }
      }
  }
}
