package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import audioresources.AudioTrackImages
import audioresources.AudioTrackLayouts
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * Represents a music category. It holds all music items that belongs to this category.
 *
 * @see AbstractIdItem
 */
open class AudioTrackCategoryItem : AbstractIdItem {
    private val trackDataSource: DataSourceArrayList<Any>
    private val layoutResId: Int

    val tracks: ArrayList<Any>
        get() = trackDataSource

    /**
     * Creates a copy of the given item and sets the bitmap from the given image source.
     *
     * @param identifier The same identifier as the to copied object. Required for ui association.
     * @param title      The title id. Only used when no drawable is given
     * @param drawable   The optional drawable source. Pass null to disable.
     * @param track      The [List] of [AudioTrackItem]s.
     */
    constructor(identifier: String, title: String, drawable: ImageSource?, track: List<*>) :
            super(identifier, title, drawable) {
        // The passed tracks are put into a new DataSourceArrayList rather than keeping the
        // caller's list object.
        trackDataSource = DataSourceArrayList()
        trackDataSource.setAll(track)
        // The layout depends on the constructor: categoryItem with a given drawable,
        // defaultCategoryItem with the default icon. Because it cannot be recomputed later, it is
        // parcelled.
        layoutResId = AudioTrackLayouts.categoryItem
    }

    /**
     * @param identifier A distinct identifier to disinterest this option item.
     * @param title      The title id that is used whenever this options item is displayed in ui.
     * @param track      The [List] of [AudioTrackItem]s.
     */
    constructor(identifier: String, title: String, track: List<*>) :
            super(identifier, title, ImageSource.create(AudioTrackImages.defaultCategoryIcon)) {
        trackDataSource = DataSourceArrayList()
        trackDataSource.setAll(track)
        layoutResId = AudioTrackLayouts.defaultCategoryItem
    }

    /**
     * This constructor is a special android [Parcelable] constructor
     *
     * @param source source to read from
     */
    protected constructor(source: Parcel) : super(source) {
        // The tracks must be read before the layout int, matching writeToParcel. The
        // AudioTrackItem class loader lets the track items be unmarshalled. A missing list throws
        // here because of the non-null assertion.
        @Suppress("UNCHECKED_CAST")
        trackDataSource = source.readParcelable<Parcelable>(AudioTrackItem::class.java.classLoader)!! as DataSourceArrayList<Any>
        // The stored layout is restored as written, since it differs between the two constructors.
        layoutResId = source.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(trackDataSource, flags)
        dest.writeInt(layoutResId)
    }

    /**
     * Returns the asset of this item from the given [ConfigMap].
     *
     * @param configMap A [ConfigMap] that contains configured data.
     */
    override fun getAsset(configMap: ConfigMap<*>?): AbstractAsset? {
        // This only delegates to the base class.
        return super.getAsset(configMap)
    }

    override fun getLayout(): Int = layoutResId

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

    override fun equals(other: Any?): Boolean {
        // Two categories are equal only when both the item id and the whole track list match.
        return other is AudioTrackCategoryItem && itemId == other.itemId && trackDataSource == other.trackDataSource
    }

    override fun hashCode(): Int {
        // The hash uses only the track list. Equal items always have equal lists, so this stays
        // consistent with equals; categories with the same tracks but different ids share a hash.
        return trackDataSource.hashCode()
    }

    companion object {
        /**
         * @exclude
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AudioTrackCategoryItem?> =
            object : Parcelable.Creator<AudioTrackCategoryItem?> {
                override fun createFromParcel(source: Parcel): AudioTrackCategoryItem {
                    return AudioTrackCategoryItem(source)
                }

                override fun newArray(size: Int): Array<AudioTrackCategoryItem?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
