/*
 * Same layout as TextDesignMasked, but the lines are centred and only the last line may take a
 * mask, which is always the speech bubble mask. The design has its own ID and default fonts, and
 * CREATOR restores it from a parcel.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.text.base.WordList

/** Centred lines; the last line may be drawn on a speech bubble mask. */
open class TextDesignMaskedSpeechBubble : TextDesignMasked {

  constructor() : this(ID, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  override fun getAlign(): Paint.Align = Paint.Align.CENTER

  override fun randomOnlyLastLineWithMask(): Boolean = true

  /**
   * The list has a single entry, so the random choice in createLine always lands on the speech
   * bubble mask.
   */
  override fun freezeMask(words: WordList): List<Mask> = listOf(Mask.speechBubbleMask())

  companion object {
    const val ID = "imgly_text_design_speech_bubble"

    private val DEFAULT_FONTS = listOf("imgly_font_outfit_bold", "imgly_font_rasa_regular")

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignMaskedSpeechBubble> = object : Parcelable.Creator<TextDesignMaskedSpeechBubble> {
      override fun createFromParcel(source: Parcel) = TextDesignMaskedSpeechBubble(source)
      override fun newArray(size: Int): Array<TextDesignMaskedSpeechBubble?> = arrayOfNulls(size)
    }
  }
}
