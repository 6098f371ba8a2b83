/*
 * Describes an image band drawn behind a line of text: the image resource, the font for its text,
 * and its height as a fraction of the line width. Instances are parcelable by writing the three
 * fields in a fixed order and reading them back in the same order. The companion holds four
 * ready-made banderoles.
 */
package ly.img.android.pesdk.backend.text_design.model

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import textdesignres.BanderoleImages

/**
 * A banderole of the block text designs: an image behind one line, [heightRatio] of the line's width
 * high, with its text in the font [fontIdentifier].
 */
class TextDesignBanderole(
  private val imageResource: Int,
  private val fontIdentifier: String,
  private val heightRatio: Float
) : Parcelable {

  /**
   * Reads the fields in the order writeToParcel writes them (int, string, float). Changing either
   * order breaks restoring, and a null font string throws here.
   */
  private constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!, parcel.readFloat())

  fun imageSource(): ImageSource = ImageSource.create(imageResource)

  fun fontIdentifier() = fontIdentifier

  /** The banderole's rect in a line [width] wide. */
  fun createRect(width: Float): MultiRect = MultiRect.obtain(0f, 0f, width, width * heightRatio)

  /**
   * Writes the resource id, the font id and then the height ratio. For example, a ratio of 0.25
   * gives a rect 100 high for a 400 wide line.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(imageResource)
    dest.writeString(fontIdentifier)
    dest.writeFloat(heightRatio)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val FIRST = TextDesignBanderole(BanderoleImages.FIRST, "imgly_font_outfit_bold", 0.25f)

    @JvmField
    val SECOND = TextDesignBanderole(BanderoleImages.SECOND, "imgly_font_outfit_bold", 0.25f)

    @JvmField
    val celebratePrimary = TextDesignBanderole(BanderoleImages.CELEBRATE_PRIMARY, "imgly_font_rasa_regular", 0.25f)

    @JvmField
    val celebrateSecondary = TextDesignBanderole(BanderoleImages.CELEBRATE_SECONDARY, "imgly_font_rasa_regular", 0.25f)

    @JvmField
    val CREATOR = object : Parcelable.Creator<TextDesignBanderole> {
      override fun createFromParcel(source: Parcel) = TextDesignBanderole(source)
      override fun newArray(size: Int) = arrayOfNulls<TextDesignBanderole>(size)
    }
  }
}
