package app.widget.base

import android.content.Context
import android.graphics.Typeface
import app.text.TextLayout
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable
import ly.img.android.pesdk.utils.TypefaceCache

/** A smart sticker drawn on a canvas (clock faces, time and date texts, weather). */
abstract class BaseWidget(context: Context?) : CanvasDecoderDrawable(context) {

  /** The fonts the widgets draw with, from the app's font assets. */
  enum class FontFamily(val assetPath: String) {
    OpenSans("fonts/imgly_font_open_sans_bold.ttf"),
    NunitoBold("fonts/imgly_font_nunito_bold.ttf")
  }

  fun getDrawableFont(fontFamily: FontFamily): TextLayout =
    TextLayout(TypefaceCache.loadFromAssets(fontFamily.assetPath) ?: Typeface.DEFAULT)
}
