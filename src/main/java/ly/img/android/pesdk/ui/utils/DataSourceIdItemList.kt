package ly.img.android.pesdk.ui.utils

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.panels.item.MultiIdItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * A Special List to handel elements which implement [AbstractIdItem] or [MultiIdItem] in a simple and fast way.
 */
open class DataSourceIdItemList<TYPE : AbstractIdItem?> : DataSourceArrayList<TYPE> {
    /**
     * inner map to get items by id in almost O(1)
     */
    private val itemsById: MutableMap<String?, AbstractIdItem?> = HashMap()

    /**
     * Register a [TYPE] in the given list
     *
     * @param item the item to register
     */
    private fun registerIds(item: TYPE) {
        // Each id of a multi-id item maps to the same item; an id already registered keeps its
        // first owner, so later duplicates are not findable by id.
        if (item is MultiIdItem) {
            for (s in item.ids) {
                if (!itemsById.containsKey(s)) {
                    itemsById[s] = item
                }
            }
        } else {
            // For a null item the key is null, so at most one null entry is kept in the map.
            if (!itemsById.containsKey(item?.getId())) {
                itemsById[item?.getId()] = item
            }
        }
    }

    override fun add(index: Int, element: TYPE) {
        registerIds(element)
        super.add(index, element)
    }

    override fun add(element: TYPE): Boolean {
        registerIds(element)
        return super.add(element)
    }

    override fun addAll(index: Int, elements: Collection<TYPE>): Boolean {
        // Ids are registered only after the base list accepted the elements, unlike the
        // single-element adds, which register first.
        val b = super.addAll(index, elements)
        for (element in elements) {
            registerIds(element)
        }
        return b
    }

    /**
     * This will check directly if an Item is in the list.
     * If you'd like to use the inner search with the map, please a use [.findById]
     *
     * @param item the item to search for
     * @return true if item is in here
     */
    fun containsItem(item: TYPE): Boolean {
        return super.contains(item)
    }

    /**
     * Find a item by id.
     * @param id the id to search for
     * @param searchRecursive if true, this will dive also into [FolderItem] containers
     *
     * @return an item or null
     */
    @JvmOverloads
    fun findById(id: String?, searchRecursive: Boolean = false): AbstractIdItem? {
        var item: AbstractIdItem?
        item = itemsById.get(id)

        // The recursive search goes only one level deep, because each folder's own list is
        // searched with searchRecursive set to false.
        if (item == null && searchRecursive) {
            for (any in this@DataSourceIdItemList) {
                if (any is FolderItem<*>) {
                    // The first folder in list order that holds the id wins.
                    item = any.items.findById(id, false)
                    if (item != null) {
                        break
                    }
                }
            }
        }
        return item
    }

    /**
     * The same like [DataSourceIdItemList.indexOf]
     *
     * @param item the item to search for
     * @return the index of the item or -1
     */
    fun indexOfItem(item: TYPE): Int {
        return super.indexOf(item)
    }

    /**
     * The same like [.lastIndexOf]
     *
     * @param item the item to search for
     * @return the last index of the item or -1
     */
    fun lastIndexOfItem(item: TYPE): Int {
        return super.lastIndexOf(item)
    }

    /**
     * The same like [.remove]
     *
     * @param item the item to remove
     * @return true if the item was removed
     */
    fun removeItem(item: TYPE): Boolean {
        // A null item throws here before the list is touched.
        unregisterIds(item!!)
        return super.remove(item)
    }

    /**
     * Drops every id of a multi-id item that maps to it, along with the primary id.
     */
    private fun unregisterIds(item: TYPE) {
        if (item is MultiIdItem) {
            for (s in item.ids) {
                if (itemsById[s] === item) {
                    itemsById.remove(s)
                }
            }
        }
        itemsById.remove(item?.getId())
    }

    override operator fun set(index: Int, element: TYPE): TYPE {
        // The old element is read from the list first, because its id can only be unregistered
        // once it is known.
        val prevItem = super.set(index, element)
        unregisterIds(prevItem)
        registerIds(element)

        return prevItem
    }

    override fun addAll(elements: Collection<TYPE>): Boolean {
        val b = super.addAll(elements)
        for (element in elements) {
            registerIds(element)
        }
        return b
    }

    override fun clear() {
        itemsById.clear()
        super.clear()
    }

    override operator fun contains(element: TYPE): Boolean {
        return containsItem(element)
    }

    override fun indexOf(element: TYPE): Int {
        return indexOfItem(element)
    }

    override fun lastIndexOf(element: TYPE): Int {
        return lastIndexOfItem(element)
    }

    override fun remove(element: TYPE): Boolean {
        return removeItem(element)
    }

    override fun removeAll(elements: Collection<TYPE>): Boolean {
        // Ids are unregistered for every given element, even ones that were not in the list.
        val b = super.removeAll(elements)
        for (element in elements) {
            if (element != null) {
                unregisterIds(element)
            }
        }
        return b
    }

    public override fun removeRange(fromIndex: Int, toIndex: Int) {
        var i = fromIndex
        while (i < toIndex) {
            // Entries are read before the base range removal, since afterwards these indices point
            // at other items.
            val entry = get(i)
            unregisterIds(entry)
            i++
        }
        super.removeRange(fromIndex, toIndex)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        /*
              Write all items, linked to a class and a id into the parcel
         */
        dest.writeInt(itemsById.size)
        // Each map entry is written as key, class, then value; a null value writes only a null
        // class, which the parcel constructor treats as "skip the value".
        for ((key, value1) in itemsById) {
            val value = value1
            dest.writeString(key)
            if (value != null) {
                dest.writeSerializable(value.javaClass)
                dest.writeValue(value)
            } else {
                dest.writeSerializable(null)
            }
        }
    }

    override fun setList(list: MutableList<TYPE>) {
        super.setList(list)
        // The id map is rebuilt from the new contents, so ids of the replaced list do not linger.
        itemsById.clear()
        for (s in this) {
            registerIds(s)
        }
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        // This reads the map in the same order writeToParcel wrote it, after the base class has
        // read the list itself.
        var itemsCount = parcel.readInt()

        // Is use in the unpacking
        var itemClass: Class<*>?

        while (itemsCount > 0) {
            itemsCount--

            val key = parcel.readString()
            val item: AbstractIdItem?

            @Suppress("UNCHECKED_CAST")
            itemClass = parcel.readSerializable() as Class<*>?

            if(itemClass == null){
                // A null class means no value follows, so the entry is dropped rather than stored
                // as null.
                continue
            }

            item = parcel.readValue(itemClass.classLoader) as AbstractIdItem?

            itemsById.put(key, item)
        }
    }

    constructor() : super() {}
    constructor(size: Int) : super(size) {}
    constructor(initialContent: MutableCollection<TYPE>) : super(initialContent) {
        // The copied items bypass add, so their ids are registered here.
        for (item in this) {
            registerIds(item)
        }
    }

    companion object {

        /**
         * Reads a list written as an item count followed by the items.
         */
        @JvmStatic
        fun fromParcel(parcel: Parcel, classLoader: ClassLoader?): DataSourceIdItemList<AbstractIdItem?>? {
            var count = parcel.readInt()
            // A negative count is rejected; a count of zero returns an empty list.
            if (count < 0) {
                throw RuntimeException("Is required to be not null")
            }
            val list = DataSourceIdItemList<AbstractIdItem?>(count)
            while (count > 0) {
                list.add(parcel.readValue(classLoader) as AbstractIdItem?)
                count--
            }
            return list
        }

        @JvmField
        val CREATOR: Parcelable.Creator<DataSourceIdItemList<*>> = object : Parcelable.Creator<DataSourceIdItemList<*>> {
            override fun createFromParcel(source: Parcel): DataSourceIdItemList<*> {
                return DataSourceIdItemList<AbstractIdItem?>(source)
            }

            override fun newArray(size: Int): Array<DataSourceIdItemList<*>?> {
                return arrayOfNulls(size)
            }
        }
    }
}
