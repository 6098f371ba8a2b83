/*
 * Extends the speech bubble design but swaps in the comic speech bubble mask. It keeps centred
 * lines and masks only the last line, so it differs from its parent only in the mask, the ID and
 * the type that CREATOR builds from a parcel.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.text.base.WordList

/** Centred lines; the last line may be drawn on a speech bubble comic mask. */
open class TextDesignMaskedSpeechBubbleComic : TextDesignMaskedSpeechBubble {

  constructor() : this(ID, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  /**
   * Returns the same values as the parent for alignment and for the last-line rule, so those two
   * overrides leave the behaviour unchanged.
   */
  override fun getAlign(): Paint.Align = Paint.Align.CENTER

  override fun randomOnlyLastLineWithMask(): Boolean = true

  /**
   * This is the only real change from the parent: masked lines use the comic bubble mask.
   */
  override fun freezeMask(words: WordList): List<Mask> = listOf(Mask.speechBubbleComicMask())

  companion object {
    const val ID = "imgly_text_design_speech_bubble_comic"

    private val DEFAULT_FONTS = listOf("imgly_font_outfit_bold", "imgly_font_rasa_regular")

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignMaskedSpeechBubbleComic> = object : Parcelable.Creator<TextDesignMaskedSpeechBubbleComic> {
      override fun createFromParcel(source: Parcel) = TextDesignMaskedSpeechBubbleComic(source)
      override fun newArray(size: Int): Array<TextDesignMaskedSpeechBubbleComic?> = arrayOfNulls(size)
    }
  }
}
