package ly.img.android.pesdk.backend.model

import android.os.Parcelable

/**
 * Declaration of a video part.
 */
interface IVideoPart : Parcelable
