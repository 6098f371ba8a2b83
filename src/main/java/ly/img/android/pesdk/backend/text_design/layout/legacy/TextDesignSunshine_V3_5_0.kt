/*
 * Sunshine design with 3.5.0 settings: both constructors replace the parent's zero side padding
 * with 0.3 and shrink the framing rows to scale 0.025.
 */
package ly.img.android.pesdk.backend.text_design.layout.legacy

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine

open class TextDesignSunshine_V3_5_0 : TextDesignSunshine {
  companion object {
    /** Parcelable Creator */
    @JvmField
    val CREATOR: Parcelable.Creator<TextDesignSunshine_V3_5_0> = object :
      Parcelable.Creator<TextDesignSunshine_V3_5_0> {

      override fun createFromParcel(source: Parcel): TextDesignSunshine_V3_5_0 {
        return TextDesignSunshine_V3_5_0(source)
      }

      override fun newArray(size: Int): Array<TextDesignSunshine_V3_5_0?> {
        return arrayOfNulls(size)
      }
    }
    /**
     * For a width of 800, rows become 0.025 × 800 = 20 units tall instead of 50.
     */
    private const val LEGACY_SCALE = 0.025f

  }
  override fun getLegacyVersion(): SemVersion = SemVersion(3, 5, 0)


  /**
   * Runs after the parent's init block, so these values win.
   */
  constructor(parcel: Parcel) : super(parcel) {
    this.padding.apply {
      top = 0f
      left = 0.3f
      bottom = 0f
      right = 0.3f
    }
    this.scale = LEGACY_SCALE
  }

  /**
   * Uses the parent's default identifier and fonts.
   */
  constructor() : super() {
    this.padding.apply {
      top = 0f
      left = 0.3f
      bottom = 0f
      right = 0.3f
    }
    this.scale = LEGACY_SCALE
  }
}
