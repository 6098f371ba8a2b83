package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel

/**
 * A state that is parcelled with the [SettingsList] like settings, but that undo/redo never restores.
 */
abstract class ImglyPersistableState @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    override fun isRevertible() = false
}
