package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import app.license.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.VideoClipList
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

/**
 * This config defines the content of the video library widget. The config holds a DataSourceIdList
 * which defines video categories.
 *
 * The default list is empty.
 */
open class UiConfigVideoLibrary : ImglySettings {

    /**
     * Starts empty, so the library shows no categories until the caller adds clip lists.
     */
    private var videoClipListsValue: DataSourceIdItemList<VideoClipList> by SettingProperty(
        DataSourceIdItemList<VideoClipList>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The videoClipLists is an DataSource which defines video categories.
     *
     * @see VideoClipList
     */
    val videoClipLists: DataSourceIdItemList<VideoClipList>
        get() = videoClipListsValue

    /**
     * Returning false keeps these settings enabled by default.
     */
    val isDefaultDisabled: Boolean
        get() = false

    /**
     * Marked final so subclasses cannot bypass the VIDEO_LIBRARY feature check. Without that
     * feature the library reports itself as disabled.
     */
    val isVideoLibraryEnabled: Boolean
        get() = hasFeature(Feature.VIDEO_LIBRARY)

    /**
     * {@inheritDoc}
     */
    constructor() : this(null)

    /**
     * {@inheritDoc}
     */
    constructor(parcel: Parcel?) : super(parcel)

    /**
     * Cloning is delegated to ImglySettings.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<ImglySettings>.clone()
    }

    companion object {

        /**
         * Creates the [Parcelable.Creator]
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigVideoLibrary> = object : Parcelable.Creator<UiConfigVideoLibrary> {
            // Rebuilds the config through the Parcel constructor, so the clip lists are restored
            // from the parcel.
            override fun createFromParcel(source: Parcel): UiConfigVideoLibrary? {
                return UiConfigVideoLibrary(source)
            }

            override fun newArray(size: Int): Array<UiConfigVideoLibrary?> {
                return arrayOfNulls(size)
            }
        }
    }
}
