package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import filterpack.FilterPacks
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList

/**
 * The filters the filter tool (and the camera's filter row) offers, by the ids of their
 * FilterAssets.
 */
open class UiConfigFilter : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    var filterList: DataSourceIdItemList<AbstractIdItem> by property(RevertStrategy.NONE) {
        DataSourceIdItemList<AbstractIdItem>().apply { addAll(FilterPacks.getFilterPack()) }
    }

    /** The list the filter rows are shown from. */
    fun provideDataSource(): DataSourceIdItemList<AbstractIdItem> = filterList

    /** This configuration is not reverted together with the editing history. */
    override fun isRevertible(): Boolean = false

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFilter> {
            override fun createFromParcel(source: Parcel) = UiConfigFilter(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFilter>(size)
        }
    }
}
