package app.text.base

/** The words of a text (or of one line of a text design), in order. */
class WordList() : ArrayList<String>() {

  constructor(words: Collection<String>) : this() {
    addAll(words)
  }

  val wordCount: Int
    get() = size

  /** Adds the words of [text] (split at spaces, tabs and newlines). */
  fun addWord(text: String) {
    addAll(text.split(' ', '\t', '\n').filter { it.isNotEmpty() })
  }

  /** The words with only their first letter in upper case, for script fonts whose capitals don't join. */
  fun alternate(): WordList = WordList(map { word -> word.lowercase().replaceFirstChar { it.uppercaseChar() } })

  /** The words in upper case. */
  fun upperCased(): WordList = WordList(map { it.uppercase() })

  /** The words in lower case. */
  fun lowerCased(): WordList = WordList(map { it.lowercase() })

  override fun toString() = joinToString(" ")
}
