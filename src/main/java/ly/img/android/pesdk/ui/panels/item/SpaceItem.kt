package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import app.license.AppContextHolder
import jp.forkiz.app.R
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder

/**
 * A gap in an option list, e.g. between groups of options.
 */
open class SpaceItem : OptionItem {

    constructor() : super(-1, null as String?, null)

    protected constructor(parcel: Parcel) : super(parcel)

    /** The gap in pixels. */
    open fun getSpace(): Int = Math.round(SPACE_DP * AppContextHolder.getAppContext().resources.displayMetrics.density)

    override fun getLayout(): Int = R.layout.imgly_list_item_space

    override fun getViewHolderClass(): Class<*> = SpaceFillViewHolder::class.java

    override fun isClickable(): Boolean = false

    companion object {
        private const val SPACE_DP = 16

        /**
         * Adds the groups to the list, a [SpaceItem] between each two of them.
         */
        @JvmStatic
        fun add(list: MutableList<in OptionItem>, groups: List<List<OptionItem>>) {
            groups.forEachIndexed { index, group ->
                if (index > 0) list.add(SpaceItem())
                list.addAll(group)
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<SpaceItem> {
            override fun createFromParcel(parcel: Parcel) = SpaceItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SpaceItem>(size)
        }
    }
}
