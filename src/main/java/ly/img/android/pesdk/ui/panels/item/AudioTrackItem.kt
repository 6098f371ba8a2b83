/*
 * List item for a single audio track: it binds to the track layout and AudioTrackViewHolder, it is
 * selectable, and it passes through a Parcel using only the fields its superclass writes. The
 * public constructor passes a null title, so a track item carries just an identifier and an image
 * source.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import audioresources.AudioTrackLayouts
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.viewholder.AudioTrackViewHolder

/**
 * @exclude
 */
open class AudioTrackItem : AbstractIdItem {

    constructor(identifier: String?, source: ImageSource?) : super(identifier, null, source)

    /**
     * @inheritDoc
     */
    override fun getLayout(): Int = AudioTrackLayouts.trackItem

    /**
     * This constructor is a special android [Parcelable] constructor
     *
     * @param source source to read from
     */
    protected constructor(source: Parcel) : super(source)

    /**
     * Writes nothing beyond the superclass, which matches the Parcel constructor, since that
     * constructor reads back only what super wrote.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
    }

    /**
     * @inheritDoc
     */
    override fun isSelectable(): Boolean {
        return true
    }

    /**
     * @inheritDoc
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * @inheritDoc
     */
    override fun getViewHolderClass(): Class<*> {
        return AudioTrackViewHolder::class.java
    }

    companion object {
        /**
         * @exclude
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackItem?> = object : Parcelable.Creator<AudioTrackItem?> {
            // Recreates the item through the protected Parcel constructor.
            override fun createFromParcel(source: Parcel): AudioTrackItem {
                return AudioTrackItem(source)
            }

            override fun newArray(size: Int): Array<AudioTrackItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
