/*
 * Mirrors a source list, keeping only the items the filter accepts and in source order, with
 * lookup by id inherited from DataSourceIdItemList. setSourceList subscribes this list to the
 * source's change events, whose handlers re-check single indices or ranges, while refresh and
 * setFilter re-sync every item. setSourceList does not sync by itself, so refresh or setFilter
 * must follow it.
 */
package ly.img.android.pesdk.ui.utils

import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.DataSourceArrayList.DataSourceListener

class FilteredDataSourceIdItemList<T : AbstractIdItem?> : DataSourceIdItemList<T>(), DataSourceListener {
    /**
     * Null accepts every source item.
     */
    private var filter: IdItemFilter? = null
    private var sourceList = DataSourceArrayList<T>()

    /**
     * Inserts after the nearest earlier source item already kept, or at the front if none is, so
     * kept items follow source order; e.g. source [A,B,C] with [A,C] kept puts B at index 1.
     */
    private fun insertFromSource(sourceIndex: Int) {
        val sourceItem = sourceList.get(sourceIndex)
        var index = sourceIndex - 1
        while (index >= 0) {
            val found = sourceList.get(index)
            index--

            val i = indexOf(found)
            if (i > -1) {
                add(i + 1, sourceItem)
                return
            }
        }
        add(0, sourceItem)
    }

    private fun removeNotInSource() {
        val sourceSize = size
        var i = 0
        // The bound is the size before removals; after removeAt the same index is read again, and
        // reads past the shrunk end land in the empty catch.
        while (i < sourceSize) {
            val item: T
            try {
                item = get(i)
                if (!sourceList.contains(item)) {
                    removeAt(i)
                    i--
                }
            } catch (ex: Exception) {

            }
            i++
        }
    }

    interface IdItemFilter {
        fun accept(item: Any?): Boolean
    }

    fun refresh() {
        val sourceLength = sourceList.size
        var i = 0
        while (i < sourceLength) {
            val item = sourceList.get(i)
            val includes = contains(item)
            var accept = true
            if (filter != null) {
                accept = filter!!.accept(item)
            }

            if (accept) {
                if (!includes) {
                    insertFromSource(i)
                }
            } else {
                if (includes) {
                    remove(item)
                }
            }
            i++
        }
        // Drops kept items no longer in the source, which the loop above never visits.
        removeNotInSource()
    }

    fun setFilter(filter: IdItemFilter?) {
        this.filter = filter
        refresh()
    }

    fun setSourceList(list: DataSourceArrayList<T>) {
        // Moves the listener so only the current source reports changes.
        if (sourceList !== list) {
            sourceList.removeDataSourceListener(this)
            sourceList = list
            sourceList.addDataSourceListener(this)
        }
    }

    override fun onItemChanged(data: MutableList<*>, index: Int) {
        removeNotInSource()
        val item = sourceList.get(index)
        val includes = contains(item)
        var accept = true

        if (filter != null) {
            accept = filter!!.accept(item)
        }

        if (accept) {
            if (!includes) {
                insertFromSource(index)
            }
        } else {
            if (includes) {
                remove(item)
            }
        }
    }

    /**
     * Additions are not mirrored until a refresh or a change event for that index.
     */
    override fun onItemAdded(data: MutableList<*>, index: Int) {
    }

    override fun onItemRemoved(data: MutableList<*>, index: Int) {
        remove(sourceList.get(index))
    }

    override fun onItemMoved(data: MutableList<*>, fromIndex: Int, toIndex: Int) {
    }

    override fun onItemSet(data: MutableList<*>, index: Int) {
        removeNotInSource()
        val item = sourceList.get(index)
        if (filter != null) {
            if (filter!!.accept(item)) {
                if (!contains(item)) insertFromSource(index)
            } else {
                // Goes through removeItem, which also clears the item's ids and throws on a null
                // item.
                remove(item)
            }

        } else {
            if (!contains(item)) insertFromSource(index)
        }
    }

    override fun onDataSetChanged(data: MutableList<*>) {
        refresh()
    }

    override fun onItemsRemoved(data: MutableList<*>, fromIndex: Int, toIndex: Int) {
        var i = fromIndex
        while (i < toIndex) {
            remove(sourceList.get(i))
            i++
        }
    }

    override fun onItemsChanged(data: MutableList<*>, fromIndex: Int, toIndex: Int) {
        var i = fromIndex
        while (i < toIndex) {
            onItemSet(data, i)
            i++
        }
    }
}
