package support

import android.os.Parcel
import ly.img.android.pesdk.utils.LazyValue

/** Parcels a [LazyValue] only when it has been computed, so reading it back keeps it lazy otherwise. */
object ParcelableUtils {
    @JvmStatic
    fun <T> writeLazy(parcel: Parcel, lazy: LazyValue<T>, flags: Int) {
        if (lazy.isInitialized) {
            parcel.writeInt(1)
            parcel.writeValue(lazy.get())
        } else {
            parcel.writeInt(0)
        }
    }

    @JvmStatic
    fun <T> readLazy(parcel: Parcel, lazy: LazyValue<T>, classLoader: ClassLoader) {
        if (parcel.readInt() == 1) {
            @Suppress("UNCHECKED_CAST")
            lazy.set(parcel.readValue(classLoader) as T)
        }
    }
}
