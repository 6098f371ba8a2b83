/*
 * Extends the celebration design with a leading image block and randomly masked short lines.
 * createLines sets imageBlockEnabled and prepares an image block from a provider over three image
 * sources, then puts that block before the lines the parent builds. During that build, createLine
 * forces a fixed font on lines under four words. It may also turn a line under thirteen words into
 * a masked block, if no mask is used yet and the random chance fires.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import app.text.base.TextBlock
import decorations.ImageBlock
import app.text.base.TextAttributes
import random.ImageSourceProvider
import random.RandomChance
import random.ValueFactory
import support.getRequiredAsset
import app.text.base.WordList

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset

open class TextDesignCelebrateSimple : TextDesignCelebrate {
  constructor() : this(
    defaultIdentifier,
    defaultFonts,
  )

  constructor(parcel: Parcel) : super(parcel)

  constructor(identifier: String, fonts: List<String>) : super(
    identifier,
    fonts,
    TextDesignCelebrate.inheritedBanderoles(),
  )

  init {
    padding.set(0f, 0f, 0f, 0f)
  }

  /**
   * Read by the image source provider; the private setter means only this class can replace the
   * list.
   */
  var imageSources: List<ImageSource> =
    listOf(
      ImageBlock.firstSource,
      ImageBlock.secondSource,
      ImageBlock.thirdSource,
    )
    private set
  /**
   * The lambda reads the property each time it runs, so the provider sees the current list.
   */
  private val imageSourceProvider = ValueFactory.register(ImageSourceProvider { imageSources }, observers)
  /**
   * Queried once for every line in createLine to decide on masking.
   */
  private val randomChance = ValueFactory.register(RandomChance(2, 1), observers)

  override fun createLines(
    lines: ArrayList<WordList>,
    maxAspectRatio: Float,
  ): MutableList<TextBlock> {
    // Set here, after layout has reset it to false, before the parent builds the lines.
    imageBlockEnabled = true

    // The second argument is half the ratio, e.g. 0.5 for a ratio of 1.
    val imageBlock = ImageBlock(maxAspectRatio, maxAspectRatio / 2f, imageSourceProvider.get(), true)
    imageBlock.prepare()

    val parts = super.createLines(lines, maxAspectRatio)
    parts.add(0, imageBlock)
    return parts
  }

  override fun createLine(
    words: WordList,
    pos: Int,
    maxAspectRation: Float,
    attributes: TextAttributes,
  ): TextBlock {
    val wordCount = words.size
    @Suppress("MagicNumber")
    if (wordCount < 4) {
      // Lines of one to three words switch to the rasa font, replacing the font already chosen for
      // the line.
      attributes.fontAsset = getRequiredAsset(assetConfig, FontAsset::class, "imgly_font_rasa_regular")
    }

    // Drawn before the checks, so the random sequence advances for every line, even for long ones.
    val showImage = randomChance.next()
    @Suppress("MagicNumber")
    if (wordCount < 13 && !isMaskUsed && showImage) {
      return createMaskedLine(words, BlockType.masked, maxAspectRation, attributes)
    }

    return super.createLine(words, pos, maxAspectRation, attributes)
  }

  companion object {
    const val defaultIdentifier: String = "imgly_text_design_celebrate_simple"

    const val ID = defaultIdentifier
    private val defaultFonts =
      listOf(
        "imgly_font_allison_regular",
        "imgly_font_rasa_regular",
      )

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignCelebrateSimple> =
      object : Parcelable.Creator<TextDesignCelebrateSimple> {
        override fun createFromParcel(source: Parcel) = TextDesignCelebrateSimple(source)

        override fun newArray(size: Int): Array<TextDesignCelebrateSimple?> {
          return arrayOfNulls(size)
        }
      }
  }
}
