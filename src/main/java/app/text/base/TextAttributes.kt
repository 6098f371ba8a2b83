package app.text.base

import android.graphics.Color
import android.graphics.Paint
import ly.img.android.pesdk.backend.model.config.FontAsset

/** How a block draws its text: the font, the alignment and the colours. */
class TextAttributes(
  var fontAsset: FontAsset,
  val align: Paint.Align = Paint.Align.LEFT,
  var color: Int = Color.WHITE
) {
  /** The colour of a line's decorations. */
  var accentColor: Int = color

  val font: FontAsset
    get() = fontAsset

  fun setPrimaryColor(color: Int) {
    this.color = color
  }

  fun setSecondaryColor(color: Int) {
    accentColor = color
  }
}
