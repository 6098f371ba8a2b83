package style

import ly.img.android.R

/** The drawables of the handles that the layers draw on their sprites. */
object HandleStyle {
    /** The round handle of a text design's box. */
    @JvmField
    val DEFAULT: Int = R.drawable.imgly_text_design_handle
}
