package app.text.base

/**
 * Scales measured texts (width and height at one text size) so that they fill a space together,
 * each keeping its aspect ratio, as SimpleTextBlock scales one text to its frame's width.
 */
object LayoutMath {

  /**
   * Stacks two texts at one common width so that their heights add up to [height]: gives that
   * width and the first text's height, then the width and the second text's height.
   */
  fun fitTwo(height: Float, width1: Float, height1: Float, width2: Float, height2: Float): FloatArray {
    val width = height / (height1 / width1 + height2 / width2)
    return floatArrayOf(width, height1 * width / width1, width, height2 * width / width2)
  }

  /**
   * Sets two boxes side by side at one common height so that their widths add up to [width]: gives
   * the first box's width and that height, then the second box's width and that height.
   */
  fun fitOne(width: Float, width1: Float, height1: Float, width2: Float, height2: Float): FloatArray {
    val height = width / (width1 / height1 + width2 / height2)
    return floatArrayOf(width1 * height / height1, height, width2 * height / height2, height)
  }
}
