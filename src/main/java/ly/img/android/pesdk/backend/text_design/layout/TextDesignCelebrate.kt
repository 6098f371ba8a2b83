/*
 * Lays out text as a celebration design with banderoles and no padding, cycling through the
 * configured fonts line by line. layout resets imageBlockEnabled and sets a line spacing before
 * handing off to the parent, which then calls back into maxWordsPerLine, estimateLineCount,
 * getFontForLine and createLine. Each line becomes a simple text block, and its words are
 * alternated for two script fonts. Subclasses reuse the default banderoles through
 * inheritedBanderoles.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import app.text.base.SimpleTextBlock
import app.text.base.TextBlock
import app.text.base.TextAttributes
import textlayout.TextLayout
import kotlin.math.max
import app.text.base.WordList

import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole

open class TextDesignCelebrate : TextDesignBlocks {
  constructor() : this(
    defaultIdentifier,
    defaultFonts,
    defaultBanderoles,
  )

  constructor(parcel: Parcel) : super(parcel) {
    // Padding is zeroed after the parent constructor has run, in both this and the regular
    // constructor.
    padding.set(0f, 0f, 0f, 0f)
  }

  constructor(
    identifier: String,
    fonts: List<String>,
    banderoles: List<TextDesignBanderole>,
  ) : super(identifier, fonts, banderoles) {
    padding.set(0f, 0f, 0f, 0f)
  }

  /**
   * Cleared at the start of every layout; a subclass sets it while building lines.
   */
  var imageBlockEnabled: Boolean = false

  override fun getFontForLine(
    pos: Int,
    words: WordList,
  ): FontAsset {
    val fontIndex = pos % fontAssets.size
    return fontAssets[fontIndex]
  }

  override fun layout(
    text: String,
    maxAspectRatio: Float,
  ): TextLayout {
    // Cleared before the parent layout so a flag from an earlier call does not carry over.
    imageBlockEnabled = false
    setLineSpacing(1f / 30f)
    return super.layout(text, maxAspectRatio)
  }

  /**
   * Allows a fifth of the words per line, but at least one: 12 words give 2, and 3 words give 1.
   */
  override fun maxWordsPerLine(words: WordList) = max(words.size / 5, 1)

  /**
   * Takes 70% of the parent's estimate and truncates it, never going below one: an estimate of 5
   * becomes 3.
   */
  override fun estimateLineCount(words: WordList) = max((0.7f * super.estimateLineCount(words)).toInt(), 1)

  override fun createLine(
    words: WordList,
    pos: Int,
    maxAspectRation: Float,
    attributes: TextAttributes,
  ): TextBlock {
    return createFontLine(words, maxAspectRation, attributes)
  }

  private fun createFontLine(
    words: WordList,
    maxAspectRation: Float,
    attributes: TextAttributes,
  ): TextBlock {
    val fontId = attributes.fontAsset.id
    val wordsToUse =
      if (fontId == "imgly_font_handycheera_regular" || fontId == "imgly_font_allison_regular") {
        words.alternate()
      } else {
        words
      }
    return SimpleTextBlock(wordsToUse, maxAspectRation, attributes)
  }

  companion object {
    const val defaultIdentifier: String = "imgly_text_design_celebrate"

    const val ID = defaultIdentifier
    private val defaultFonts =
      listOf(
        "imgly_font_handycheera_regular",
        "imgly_font_rasa_regular",
      )
    private val defaultBanderoles =
      listOf(TextDesignBanderole.celebratePrimary, TextDesignBanderole.celebrateSecondary)

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignCelebrate> =
      object : Parcelable.Creator<TextDesignCelebrate> {
        override fun createFromParcel(source: Parcel) = TextDesignCelebrate(source)

        override fun newArray(size: Int): Array<TextDesignCelebrate?> {
          return arrayOfNulls(size)
        }
      }

    @JvmStatic
    protected fun inheritedBanderoles() = defaultBanderoles
  }
}
