/*
 * Uses the equal width layout with only the ultra font, no padding and no text style shape.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable

import shapes.Shape

open class TextDesignEqualWidthFat : TextDesignEqualWidth {
  constructor() : this(defaultIdentifier, defaultFonts)

  constructor(parcel: Parcel) : super(parcel) {
    // Replaces the 0.1 inset set by the parent's init block, which has already run at this point.
    padding.set(0f, 0f, 0f, 0f)
  }

  constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
    padding.set(0f, 0f, 0f, 0f)
  }

  // Never assigned, so no text style shape is returned.
  private var shape: Shape? = null

  /**
   * Replaces the parent's random shape; the parent's provider is still created but is not read
   * through this property.
   */
  override val textStyle: Shape?
    get() = shape

  companion object {
    const val defaultIdentifier: String = "imgly_text_design_equal_width_fat"

    const val ID = defaultIdentifier

    private val defaultFonts =
      listOf(
        "imgly_font_ultra",
      )

    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignEqualWidthFat> =
      object : Parcelable.Creator<TextDesignEqualWidthFat> {
        override fun createFromParcel(source: Parcel) = TextDesignEqualWidthFat(source)

        override fun newArray(size: Int): Array<TextDesignEqualWidthFat?> {
          return arrayOfNulls(size)
        }
      }
  }
}
