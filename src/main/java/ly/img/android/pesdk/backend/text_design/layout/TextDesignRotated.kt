/*
 * Makes each line a plain text block that is skewed vertically by a slant drawn at random when the
 * line is created. The design uses wider line spacing, leaving room for the tilted lines, and has
 * its own ID, fonts and parcel CREATOR.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import app.text.base.SimpleTextBlock
import app.text.base.TextAttributes
import app.text.base.TextBlock
import app.text.base.WordList
import random.RangeRandomSource
import random.ValueFactory

/** Lines that rise or fall (skewed) by a random slant each. */
open class TextDesignRotated : TextDesign {

  /**
   * Gives whole numbers from -2 to 2. createLine turns each one into a slant step.
   */
  private val slantSource = ValueFactory.register(RangeRandomSource { (-2..2) }, observers)

  constructor() : this(ID, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    setLineSpacing(0.05f)
  }

  override fun createLine(words: WordList, lineIndex: Int, width: Float, attributes: TextAttributes): TextBlock {
    // Each step is worth 0.05, so a draw of 2 gives a skew of 0.1 and a draw of -1 gives -0.05.
    // The slant stays in the range -0.1 to 0.1 and is captured once per line.
    val slant = slantSource.next() * 0.05f
    return object : SimpleTextBlock(words, width, attributes) {
      override fun skewY(): Float = slant
    }
  }

  companion object {
    const val ID = "imgly_text_design_rotated"

    private val DEFAULT_FONTS = listOf("imgly_font_outfit_bold", "imgly_font_rasa_regular")

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignRotated> = object : Parcelable.Creator<TextDesignRotated> {
      override fun createFromParcel(source: Parcel) = TextDesignRotated(source)
      override fun newArray(size: Int): Array<TextDesignRotated?> = arrayOfNulls(size)
    }
  }
}
