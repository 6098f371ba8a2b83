/*
 * Turns the text into one line for each entry of a WordList, using tight line spacing. Each line
 * is laid out by the base TextDesign, and CREATOR rebuilds the design from a parcel.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import app.text.base.WordList

/** One word a line, each line filling the width. */
open class TextDesignMultiline : TextDesign {

  constructor() : this(ID, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    setLineSpacing(0.02f)
  }

  /**
   * The whole text goes into a single WordList through addWord. Each resulting entry is then
   * wrapped in its own one-entry WordList, so each entry becomes one line.
   */
  override fun balanceLines(text: String): ArrayList<WordList> =
    WordList().apply { addWord(text) }.mapTo(ArrayList()) { WordList(listOf(it)) }

  companion object {
    const val ID = "imgly_text_design_multiline"

    private val DEFAULT_FONTS = listOf("imgly_font_outfit_bold")

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignMultiline> = object : Parcelable.Creator<TextDesignMultiline> {
      override fun createFromParcel(source: Parcel) = TextDesignMultiline(source)
      override fun newArray(size: Int): Array<TextDesignMultiline?> = arrayOfNulls(size)
    }
  }
}
