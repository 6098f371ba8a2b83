/*
 * Holds TitleDataSource, a selectable list item for a tab title. Its equality, hash code and
 * parcel form all depend only on its name, so two titles with the same name count as the same
 * item.
 */
package ly.img.android.pesdk.ui.widgets

import android.os.Parcel
import android.os.Parcelable
import resources.LayoutIds
import ly.img.android.pesdk.ui.panels.item.AbstractItem

class ImgLyTabContent {
    /**
     * Selectable list item that holds the title of a tab.
     */
    class TitleDataSource(name: String) : AbstractItem(name) {
        override fun getLayout() = LayoutIds.tabTitle

        override fun isSelectable() = true
        override fun equals(other: Any?) = name == (other as? TitleDataSource)?.name

        /**
         * Uses the name, like equals, so equal items hash alike; a null name hashes to 0.
         */
        override fun hashCode() = name?.hashCode() ?: 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Only the name is written, matching the single string read in createFromParcel.
            dest.writeString(name)
        }

        companion object CREATOR: Parcelable.Creator<TitleDataSource> {
            /**
             * A null string read from the parcel becomes an empty name.
             */
            override fun createFromParcel(parcel: Parcel) = TitleDataSource(parcel.readString() ?: "")
            override fun newArray(size: Int) = arrayOfNulls<TitleDataSource>(size)
        }
    }
}
