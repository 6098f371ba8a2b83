/*
 * Pairs a drawable state with the uri of its image so the pair can cross a Parcel. Reading takes
 * the two fields in the order writeToParcel writes them.
 */
package ly.img.android.pesdk.backend.decoder

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.DrawableState

/** One image of a state list image source: the image at [uri] is shown in [drawableState]. */
class StateSource(@JvmField val drawableState: DrawableState, @JvmField val uri: Uri) : Parcelable {

  /**
   * A null in either slot throws, since both fields are non-null.
   */
  private constructor(parcel: Parcel) : this(
    parcel.readParcelable(DrawableState::class.java.classLoader)!!,
    parcel.readParcelable(Uri::class.java.classLoader)!!
  )

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(drawableState, flags)
    dest.writeParcelable(uri, flags)
  }

  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<StateSource> {
      override fun createFromParcel(parcel: Parcel) = StateSource(parcel)
      override fun newArray(size: Int) = arrayOfNulls<StateSource>(size)
    }
  }
}
