package app.text.base

/** The size of a laid out text or block, in layout units (a text design is 1000 wide). */
class TextSize(var width: Float, var height: Float) {
  fun width() = width
  fun height() = height
}
