package extension

/** A line of a text design that draws in the text colour it is given, or cut out of it. */
interface TextLineExtension {
  fun setTintColor(color: Int)
  fun setTransparent(transparent: Boolean)
}
