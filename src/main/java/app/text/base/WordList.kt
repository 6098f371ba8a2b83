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

  override fun toString() = joinToString(" ")
}
