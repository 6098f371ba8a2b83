/*
 * Turns text into uppercase lines, gives each line a font by its word count and re-cases it to
 * suit that font, then frames the stack with a decorative image row above and below. At most one
 * middle line per layout call is wrapped in a random pair of decorative images. layout clears that
 * limit, postProcessLines records the line count, createLine chooses a plain or decorated block,
 * and createLines adds the framing rows.
 */
package ly.img.android.pesdk.backend.text_design.layout

import random.ImageSourceProvider
import random.RangeRandomSource
import random.RandomChance
import random.ValueFactory
import resources.R
import app.text.base.TextAttributes
import textlayout.TextLayout
import app.text.base.TextBlock
import app.text.base.SimpleTextBlock
import decorations.DecoratedTextBlock
import decorations.ImageBlock
import app.text.base.WordList

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset

/**
 * We can use the Short lines for highlights and decorative lines
 */
open class TextDesignSunshine : TextDesign {

  companion object {
    /** The Identifier of TextDesignSunshine. Like a serial. It can be uses as selector of the text design. */
    const val IDENTIFIER = "imgly_text_design_sunshine"

    const val ID = IDENTIFIER

    /** The Primary Font Candidates for this TextDesign. It will be used to initialise `fontAssets`*/
    private val DEFAULT_FONTS = listOf(
        "imgly_font_permanent_marker",
        "imgly_font_cookie_regular",
        "imgly_font_cookie_regular",
        "imgly_font_montserrat_light"
    )
    /**
     * Fonts used for lines of exactly four words.
     */
    private val FULL_LINE_FONTS = listOf("imgly_font_montserrat_light")

    /**
     * Fonts used for lines of zero to three words.
     */
    private val SHORT_LINE_FONTS = listOf(
        "imgly_font_montserrat_light",
        "imgly_font_cookie_regular"
    )

    /** The decorative graphic candidates */
    private val DECORATIVE_SOURCES = listOf(
        ImageBlock.FIRST_ROW_DECORATION,
        ImageBlock.SECOND_ROW_DECORATION,
        ImageBlock.THIRD_ROW_DECORATION,
        ImageBlock.FOURTH_ROW_DECORATION
    )

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignSunshine> = object :
      Parcelable.Creator<TextDesignSunshine> {

      override fun createFromParcel(source: Parcel): TextDesignSunshine {
        return TextDesignSunshine(source)
      }

      override fun newArray(size: Int): Array<TextDesignSunshine?> {
        return arrayOfNulls(size)
      }
    }

    /**
     * Framing row height as a share of width: a width of 800 gives rows 0.0625 × 800 = 50 units
     * tall.
     */
    private const val INITIAL_SCALE = 0.0625f
  }

  /**
   * Line count from the latest postProcessLines call, used by createLine to spot the last line.
   */
  private var lineCount: Int = 0

  /**
   * Checks if [DecoratedTextBlock] was already used
   */
  private var sourcesUsed: Boolean = false

  /**
   * Runs before any subclass constructor body, which may then replace this zero padding.
   */
  init {
    setLineSpacing(1 / 30f)
    this.padding.apply {
      top = 0f
      left = 0f
      bottom = 0f
      right = 0f
    }
  }

  /** Change the scaling of the decoration */
  protected var scale: Float = INITIAL_SCALE

  private val lineRandom: RandomChance = ValueFactory.register(RandomChance(), observers)
  /**
   * Source for both framing rows; createLines calls get() once per row.
   */
  private val rowTypes: ImageSourceProvider<ImageSource> = ValueFactory.register(ImageSourceProvider { DECORATIVE_SOURCES }, observers)
  private val variant: RangeRandomSource = ValueFactory.register(RangeRandomSource { 0..1 }, observers)

  /**
   * Return if it should add a decorative ImageBlock at the ends of the TextWrap
   */
  protected open fun hasDecorativeRows() = true

  /**
   * Picks a random pair of decorative images for the top and bottom of a [DecoratedTextBlock].
   */
  protected open fun createDecorativeSources(): Array<ImageSource> {
    // Any value outside 0..1 ends in a RuntimeException.
    return when (variant.next()) {
      0 -> arrayOf(
          ImageSource.create(R.drawable.imgly_sign_asset_decorative_03),
          ImageSource.create(R.drawable.imgly_sign_asset_decorative_04)
      )
      1 -> arrayOf(
          ImageSource.create(R.drawable.imgly_sign_asset_decorative_07),
          ImageSource.create(R.drawable.imgly_sign_asset_decorative_08)
      )
      else -> throw RuntimeException("RandomOutOfRange")
    }
  }

  constructor() : this(IDENTIFIER, DEFAULT_FONTS)
  constructor(parcel: Parcel) : super(parcel)
  @Suppress("MemberVisibilityCanBePrivate", "MemberVisibilityCanBePrivate")
  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

  /**
   * With two short-line fonts in fontAssets, a three-word line at index 5 gets fonts[5 % 2], the
   * second one. Other word counts use every font asset. If the filter finds none of the listed
   * fonts, the modulo by zero throws ArithmeticException.
   */
  override fun getFontForLine(index: Int, words: WordList): FontAsset {
    val fonts = when (words.wordCount) {
      in 0..3 -> fontAssets.filter { it.id in SHORT_LINE_FONTS }
      4 -> fontAssets.filter { it.id in FULL_LINE_FONTS }
      else -> fontAssets.toMutableList()
    }
    return fonts[index % fonts.size]
  }

  override fun layout(text: String, width: Float): TextLayout {
    // Resets the flag so each layout call may decorate one line again.
    sourcesUsed = false

    return super.layout(text, width)
  }

  override fun createLines(lines: ArrayList<WordList>, width: Float): MutableList<TextBlock> {
    val lines = super.createLines(lines, width)
    if (!hasDecorativeRows()) {
      return lines
    }

    val firstRowType = rowTypes.get()
    val lastRowType = rowTypes.get()

    val topDecoration = ImageBlock(
        width,
        scale * width,
        firstRowType
    )
    topDecoration.prepare()

    val bottomDecoration = ImageBlock(
        width,
        scale * width,
        lastRowType
    )
    bottomDecoration.prepare()

    // Top row goes first and bottom row last, so the returned list grows by two.
    lines.add(0, topDecoration)
    lines.add(bottomDecoration)
    return lines
  }

  override fun postProcessLines(inputLines: ArrayList<WordList>): ArrayList<WordList> {
    lineCount = inputLines.size

    return inputLines
  }

  override fun normalizeText(inputText: String): String {
    // createLine then lowercases lines set in the cookie font.
    return super.normalizeText(inputText).uppercase()
  }

  override fun createLine(
    words: WordList,
    lineIndex: Int,
    width: Float,
    attributes: TextAttributes
  ): TextBlock {
    val lineWords = when (attributes.font.id) {
      "imgly_font_permanent_marker" -> words.upperCased()
      "imgly_font_cookie_regular" -> words.lowerCased()
      else -> words
    }

    // Only have middle lines
    val isTopOrBottomLine = hasEdgeDecorations() && (lineIndex == 0 || lineIndex == lineCount - 1)

    // A line stays plain when lineRandom says so, when a line was already decorated in this
    // layout, or when it is an edge line with edge decorations on.
    val lineBlock = if (lineRandom.next() || sourcesUsed || isTopOrBottomLine) {
      SimpleTextBlock(lineWords, width, attributes)
    } else {
      // Set first so every later line in this layout stays plain.
      sourcesUsed = true
      val (top, bottom) = createDecorativeSources()
      DecoratedTextBlock(lineWords, width, attributes, top, bottom)
    }
    return lineBlock
  }

  /**
   * Off here, so the first and last lines may be decorated too.
   */
  protected open fun hasEdgeDecorations() = false
}
