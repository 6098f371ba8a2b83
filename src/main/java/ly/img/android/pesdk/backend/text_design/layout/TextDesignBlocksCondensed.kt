/*
 * Varies TextDesignBlocks so that no line is ever masked and every line in one layout shares a
 * single font. layout picks that font once from fontAssetsState before it delegates, and
 * getFontForLine returns it for every line. Parcel handling is inherited from TextDesignBlocks,
 * and CREATOR rebuilds this subclass.
 */
package ly.img.android.pesdk.backend.text_design.layout

import app.text.base.TextAttributes
import app.text.base.TextBlock
import app.text.base.SimpleTextBlock
import textlayout.TextLayout
import android.os.Parcel
import android.os.Parcelable
import app.text.base.WordList
import ly.img.android.pesdk.backend.model.config.FontAsset

open class TextDesignBlocksCondensed : TextDesignBlocks {
  constructor() : this(defaultIdentifier2, defaultFonts2)

  /**
   * Stays at the system font until the first layout call replaces it.
   */
  private var currentFont: FontAsset = FontAsset.SYSTEM_FONT

  /**
   * Every masked request becomes a plain block, so lines get only the aligned or plain styles.
   */
  override fun createMaskedLine(
    words: WordList,
    type: BlockType,
    width: Float,
    attributes: TextAttributes
  ): TextBlock {
    return SimpleTextBlock(words, width, attributes)
  }


  override fun getFontForLine(lineIndex: Int, words: WordList): FontAsset {
    return currentFont
  }

  override fun layout(text: String, viewPortWidth: Float): TextLayout {
    // Read once per layout instead of once per line, so all lines of this layout use the same
    // font.
    currentFont = fontAssetsState.get()

    return super.layout(text, viewPortWidth)
  }

  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String>): super(identifier, fonts)

  companion object {
    /**
     * identifier of [TextDesignBlocksCondensed]
     */
    @JvmField
    val defaultIdentifier2: String = "imgly_text_design_blocks_condensed"

    @JvmField
    val ID: String = defaultIdentifier2

    private val defaultFonts2: List<String> = listOf(
        "imgly_font_ostrich_sans_heavy",
        "imgly_font_ostrich_sans_bold",
        "imgly_font_ostrich_sans_black"
    )

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignBlocksCondensed> = object : Parcelable.Creator<TextDesignBlocksCondensed> {
      override fun createFromParcel(source: Parcel): TextDesignBlocksCondensed = TextDesignBlocksCondensed(source)
      override fun newArray(size: Int): Array<TextDesignBlocksCondensed?> = arrayOfNulls(size)
    }

  }
}
