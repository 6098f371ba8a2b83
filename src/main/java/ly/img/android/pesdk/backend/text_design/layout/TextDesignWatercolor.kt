/*
 * Gives the masked speech-bubble design centered lines, a true answer to
 * randomOnlyLastLineWithMask, and the same three watercolor masks from freezeMask whatever the
 * words.
 */
package ly.img.android.pesdk.backend.text_design.layout

import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked.Mask
import app.text.base.WordList

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable

@Suppress("unused")
open class TextDesignWatercolor : TextDesignMaskedSpeechBubble {

  companion object {
    /** The Identifier of TextDesignWatercolor. Like a serial. It can be uses as selector of the text design. */
    const val IDENTIFIER = "imgly_text_design_watercolor"

    const val ID = IDENTIFIER

    /** The Primary Font Candidates for this TextDesign. It will be used to initialise `fontAssets`*/
    private val DEFAULT_FONTS = listOf(
        "imgly_font_permanent_marker",
        "imgly_font_cookie_regular",
        "imgly_font_cookie_regular"
    )

    /**
     * Built once in the companion, so all instances share this one mask list.
     */
    private val MASKS = listOf(
        Mask.firstWatercolorMask(),
        Mask.secondWatercolorMask(),
        Mask.thirdWatercolorMask()
    )

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignWatercolor> = object :
      Parcelable.Creator<TextDesignWatercolor> {

      override fun createFromParcel(source: Parcel): TextDesignWatercolor {
        return TextDesignWatercolor(source)
      }

      override fun newArray(size: Int): Array<TextDesignWatercolor?> {
        return arrayOfNulls(size)
      }
    }
  }

  /**
   * Uses the watercolor identifier and DEFAULT_FONTS.
   */
  constructor() : this(IDENTIFIER, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)
  @Suppress("MemberVisibilityCanBePrivate", "MemberVisibilityCanBePrivate")
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)


  /**
   * Centers lines regardless of text or width.
   */
  override fun getAlign(): Paint.Align {
    return Paint.Align.CENTER
  }

  override fun randomOnlyLastLineWithMask(): Boolean {
    return true
  }

  /**
   * Ignores words and returns the shared MASKS list, so every call gets the same three masks.
   */
  override fun freezeMask(words: WordList): List<Mask> {
    return MASKS
  }
}
