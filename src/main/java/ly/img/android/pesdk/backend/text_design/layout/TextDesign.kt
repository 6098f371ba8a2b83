/*
 * Lays a text string out as a TextLayout by normalizing it, splitting its words into a partly
 * random number of lines, merging lines that have fewer than three words, and building one
 * TextBlock per line. layout drives the whole sequence: normalizeText, then balanceLines (which
 * uses countLines, distributeWords and splitIntoLines), then postProcessLines, then createLines.
 * The random sources and fontAssetsState are registered together with the shared observers set,
 * and notifyObservers forwards a time value to every entry in that set. bindStateHandler must run
 * before fonts are first resolved, because font lookup goes through assetConfig and
 * getStateHandler.
 */
package ly.img.android.pesdk.backend.text_design.layout

import random.RandomSource
import random.ShapeProvider
import random.TimeObserver
import random.ValueFactory
import textlayout.TextLayout
import shapes.Shape
import app.text.base.TextAttributes
import app.text.base.SimpleTextBlock
import app.text.base.TextBlock
import android.os.Parcel
import android.os.Parcelable
import app.text.base.WordList
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import support.atLeast
import support.atMost
import support.getRequiredAsset
import kotlin.math.ceil
import kotlin.math.sqrt

abstract class TextDesign: AbstractAsset, Parcelable {

  /**
   * Private, so subclasses change it only through setLineSpacing; layout passes it unchanged into
   * every TextLayout.
   */
  private var lineSpacing: Float = 0f

  protected open val textStyle: Shape? = null

  /** Bind this to allow direct access to the StateHandler */
  private var stateHandler: StateHandler? = null

  /**
   * Assigned only by the constructors; the parcel constructor reads this list back in the same
   * position where writeToParcel writes it.
   */
  protected var fontIdentifiers: List<String> = emptyList()
    private set

  /**
   * Resolved once, on first read, and in identifier order; this needs assetConfig and therefore a
   * prior bindStateHandler call, or getStateHandler throws.
   */
  protected open val fontAssets: Array<FontAsset> by lazy {
    Array(fontIdentifiers.size) {i ->
      getRequiredAsset(assetConfig, FontAsset::class, fontIdentifiers[i])
    }
  }

  /**
   * Declared before the registered sources below because Kotlin runs property initializers in
   * declaration order; each register call receives this set.
   */
  protected val observers = hashSetOf<TimeObserver>()

  /**
   * The lambda defers the read of fontAssets, so building this provider does not itself resolve
   * any font.
   */
  val fontAssetsState: ShapeProvider<FontAsset> =
      ValueFactory.register(ShapeProvider<FontAsset>() { fontAssets }, observers)
  private val randomCountSource = ValueFactory.register(RandomSource(), observers)
  private val randomWordSource = ValueFactory.register(RandomSource(), observers)

  protected val padding: MultiRect = MultiRect.permanent(0f, 0f, 0f, 0f)

  constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
    this.fontIdentifiers = fontIdentifiers
  }

  constructor(parcel: Parcel) : super(parcel) {
    fontIdentifiers = parcel.createStringArrayList()!!
  }

  /**
   * Built without synchronization on first access; it also needs a bound StateHandler.
   */
  protected val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
    getStateHandler()
        .getStateModel(AssetConfig::class.java)
  }

  /**
   * Starts from estimateLineCount and, from four words up, adds a random extra drawn from 0 up to
   * 40% of the estimate (at least 1), then caps the total at maxWordsPerLine. Example: 10 words
   * gives an estimate of 4, a range of 0..1, so 4 or 5 lines.
   */
  private fun countLines(words: WordList): Int {
    val wordsSize = words.size
    val estimate = estimateLineCount(words)
    var lineCount = if (wordsSize >= 4) {
      estimate + randomCountSource.nextInRange(
          (0..(estimate * 0.4f).atLeast(1f).toInt()))
    } else {
      estimate
    }

    lineCount = lineCount.atMost(maxWordsPerLine(words))

    return lineCount
  }

  private fun distributeWords(
      linesCount: Int,
      wordCount: Int
  ): IntArray {
    // Zero lines is allowed only for zero words, for example an empty WordList, whose estimate is
    // ceil(sqrt(0)) = 0.
    if (linesCount == 0 && wordCount > 0) {
      throw IllegalArgumentException("zero lines by more then zero words")
    }

    // Every line first gets exactly one word, so no line starts empty when there are at least as
    // many words as lines.
    val countByRow = IntArray(linesCount)
    for (i in 0 until linesCount) {
      countByRow[i] = 1
    }

    // Each remaining word goes to a randomly chosen line. Example: 10 words over 4 lines seeds
    // [1,1,1,1], then places the other 6.
    for (i in linesCount until wordCount) {
      val rand = randomWordSource.nextInt(linesCount)
      countByRow[rand] = countByRow[rand] + 1
    }
    return countByRow
  }

  private fun splitIntoLines(
      inputWords: WordList,
      countByRow: IntArray
  ): ArrayList<WordList> {
    var start = 0
    val lines = arrayListOf<WordList>()
    for (lineWords in countByRow) {
      val end = start + lineWords
      // The end index is clamped to the list size, so counts that add up to more than the word
      // total only shorten the last slices.
      val words = inputWords.subList(start, end.atMost(inputWords.size))
      lines.add(WordList(words))
      start = end
    }

    return lines
  }

  /**
   * Turns newlines and tabs into spaces, so line breaks come only from the random split and never
   * from the input.
   */
  protected open fun normalizeText(inputText: String): String = inputText
      .replace('\n', ' ')
      .replace('\t', ' ')


  private fun splitWords(text: String): ArrayList<WordList> {
    val normalizedText = WordList()
    normalizedText.addWord(text)

    val words = normalizedText

    val lines = countLines(words)

    val countByRows = distributeWords(lines, words.size)
    return splitIntoLines(words, countByRows)
  }

  protected open fun postProcessLines(inputLines: ArrayList<WordList>): ArrayList<WordList> =
      inputLines

  /**
   * Repeatedly merges the first line with fewer than 3 words into its neighbour with fewer words;
   * the previous line wins only when it is strictly shorter.
   */
  protected open fun balanceLines(text: String): ArrayList<WordList> {
    val lines = splitWords(text)
    do {
      val shortLineIndex = lines.indexOfFirst { it.wordCount < 3 }
      if (shortLineIndex > -1) {
        val previousLine = lines.getOrNull(shortLineIndex - 1)
        // A missing neighbour counts as Int.MAX_VALUE, so the merge always goes to a neighbour
        // that exists.
        val previousWordsCount: Int = previousLine?.wordCount ?: Int.MAX_VALUE

        val nextLine = lines.getOrNull(shortLineIndex + 1)
        val nextWordsCount: Int = nextLine?.wordCount ?: Int.MAX_VALUE

        if (previousWordsCount < nextWordsCount) {
          previousLine?.addAll(lines.removeAt(shortLineIndex))
        } else {
          // When there is no next line, the safe call skips removeAt as well, so a lone short line
          // is kept.
          nextLine?.addAll(0, lines.removeAt(shortLineIndex))
        }
      }
    } while (shortLineIndex > -1 && lines.size > 1)

    return lines
  }

  protected open fun getFontForLine(lineIndex: Int, words: WordList): FontAsset =
      fontAssetsState.get()

  /**
   * Gives a roughly square word grid, for example 9 words to 3 lines and 10 words to 4 lines.
   */
  protected open fun estimateLineCount(words: WordList): Int =
      ceil(sqrt(words.size.toDouble())).toInt()

  protected open fun maxWordsPerLine(words: WordList): Int = words.size

  /** Bind this to allow direct access to the StateHandler */
  fun bindStateHandler(stateHandler: StateHandler) {
    this.stateHandler = stateHandler
  }

  open fun layout(text: String, viewPortWidth: Float): TextLayout {
    val normalizedText: String = normalizeText(text)
    val balancedLines = balanceLines(normalizedText)

    val lines = postProcessLines(balancedLines)

    // Padding values are fractions of the viewport width: with a width of 1000 and 0.05 on each
    // side, lines get 900.
    val layoutWidth =
        viewPortWidth - (padding.left * viewPortWidth) - (padding.right * viewPortWidth)

    val textBlocks = createLines(lines, layoutWidth)

    return TextLayout(
        input = normalizedText,
        lines = lines,
        lineSpacing = lineSpacing,
        padding = padding,
        lineLayouts = textBlocks,
        shapeStyle = textStyle,
        targetWidth = viewPortWidth
    )
  }

  /**
   * Throws instead of returning null, so any font lookup made before bindStateHandler fails right
   * away.
   */
  protected fun getStateHandler(): StateHandler = stateHandler
      ?: throw RuntimeException(
          "You have to call bindStateHandler before you can render the layout")

  protected open fun createLines(
      lines: ArrayList<WordList>,
      width: Float
  ): MutableList<TextBlock> {
    // Builds one block per line, each with the font from getFontForLine, and calls prepare() on
    // each block before it goes into the list.
    return MutableList(lines.size) {lineIndex ->
      createLine(
          words = lines[lineIndex],
          lineIndex = lineIndex,
          width = width,
          attributes = TextAttributes(
              fontAsset = getFontForLine(lineIndex, lines[lineIndex])
          )).also { it.prepare() }
    }
  }

  protected open fun createLine(
      words: WordList,
      lineIndex: Int,
      width: Float,
      attributes: TextAttributes
  ): TextBlock {
    return SimpleTextBlock(words, width, attributes)
  }

  protected fun setLineSpacing(lineSpacing: Float) {
    this.lineSpacing = lineSpacing
  }

  /**
   * Writes the super data first, then the font identifiers; the parcel constructor reads them back
   * in that same order.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeStringList(fontIdentifiers)
  }

  companion object


  /**
   * Calls onTime on every registered source, including the random sources and fontAssetsState.
   */
  fun notifyObservers(time: Long) {
    observers.forEach { it.onTime(time) }
  }

  /**
   * Returns TextDesign for every subclass as well.
   */
  override fun getConfigType(): Class<*> {
    return TextDesign::class.java
  }


}
