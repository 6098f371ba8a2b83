/*
 * Lays out uppercased text with up to three fonts, equal padding and a random text style shape.
 * layout clears petitUsed before the parent runs. getFontForLine then lets the petit formal script
 * font appear only once per layout and substitutes bungee inline after that. createLine builds a
 * simple text block for each line, alternating the words when the script font is used.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import java.util.Locale

import app.text.base.SimpleTextBlock
import app.text.base.TextBlock
import shapes.Shape
import shapes.ShapeType
import app.text.base.TextAttributes
import random.ShapeProvider
import random.ValueFactory
import textlayout.TextLayout
import support.getRequiredAsset
import app.text.base.WordList

import ly.img.android.pesdk.backend.model.config.FontAsset

open class TextDesignEqualWidth : TextDesign {
  constructor() : this(defaultIdentifier, defaultFonts)

  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  init {
    // Runs for every constructor, including the parcel one, so each instance starts with a 0.1
    // inset on all sides.
    setLineSpacing(0.025f)
    padding.also {
      it.setTop(0.1f)
      it.setLeft(0.1f)
      it.setBottom(0.1f)
      it.setRight(0.1f)
    }
  }

  /**
   * Records whether the script font has been handed out during the current layout.
   */
  private var petitUsed: Boolean = false

  private val shapeProvider = ValueFactory.register(ShapeProvider { ShapeType.shapes.allShapes() }, observers)

  override fun layout(
    text: String,
    maxAspectRatio: Float,
  ): TextLayout {
    // Reset so every layout may use the script font once again.
    petitUsed = false
    return super.layout(text, maxAspectRatio)
  }

  override fun getFontForLine(
    pos: Int,
    words: WordList,
  ): FontAsset {
    val fontAsset = super.getFontForLine(pos, words)
    if (fontAsset.id == "imgly_font_petit_formal_script") {
      // Second and later requests for the script font get bungee inline, so at most one line per
      // layout uses it.
      if (petitUsed) {
        return getRequiredAsset(assetConfig, FontAsset::class, "imgly_font_bungee_inline")
      } else {
        petitUsed = true
      }
    }
    return fontAsset
  }

  override val textStyle: Shape?
    get() = shapeProvider.get()

  override fun normalizeText(inputText: String): String {
    // Uses the device default locale, so casing can differ between locales, for example with
    // dotted and dotless i.
    return super.normalizeText(inputText).uppercase(Locale.getDefault())
  }

  override fun createLine(
    words: WordList,
    pos: Int,
    maxAspectRation: Float,
    attributes: TextAttributes,
  ): TextBlock {
    val wordsToUse =
      if (attributes.fontAsset.id == "imgly_font_petit_formal_script") {
        words.alternate()
      } else {
        words
      }
    return SimpleTextBlock(wordsToUse, maxAspectRation, attributes)
  }

  companion object {
    const val defaultIdentifier: String = "imgly_text_design_equal_width"

    const val ID = defaultIdentifier
    private val defaultFonts =
      listOf(
        "imgly_font_ultra",
        "imgly_font_bungee_inline",
        "imgly_font_petit_formal_script",
      )

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignEqualWidth> =
      object : Parcelable.Creator<TextDesignEqualWidth> {
        override fun createFromParcel(source: Parcel) = TextDesignEqualWidth(source)

        override fun newArray(size: Int): Array<TextDesignEqualWidth?> {
          return arrayOfNulls(size)
        }
      }
  }
}
