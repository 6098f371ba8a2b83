/*
 * Supplies describeContents returning 0, meaning no special contents such as file descriptors.
 */
package ly.img.android.pesdk.kotlin_extension

import android.os.Parcelable

open interface KParcelable : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
}
