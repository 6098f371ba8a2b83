/*
 * Checks that FilteredDataSourceList mirrors a DataSourceArrayList through its filter as the
 * source changes. The changes covered are a removal, a replacement by index, setAll, and a range
 * removal that ends at the end of the source.
 */
package ly.img.android.pesdk.ui.utils

import ly.img.android.pesdk.utils.DataSourceArrayList
import org.junit.Assert.assertEquals
import org.junit.Test

class FilteredDataSourceListTest {

    @Test
    fun followsItsSourceThroughTheFilter() {
        val source = DataSourceArrayList<String>()
        source.addAll(listOf("apple", "banana", "cherry", "date"))
        val filtered = FilteredDataSourceList<String>()
        filtered.setSourceList(source)
        filtered.setFilter(object : FilteredDataSourceList.ItemFilter {
            override fun accept(item: Any?) = !(item as String).startsWith("b")
        })
        assertEquals(listOf("apple", "cherry", "date"), filtered)

        // a removal reaches the filtered list while the item can still be read in the source
        source.remove("cherry")
        assertEquals(listOf("apple", "date"), filtered)

        // a replaced item is inserted after its nearest shown predecessor
        source[1] = "avocado"
        // avocado replaces the hidden banana at index 1, so it goes right after apple, the nearest
        // shown item before it.
        assertEquals(listOf("apple", "avocado", "date"), filtered)

        source.setAll(listOf("blueberry", "fig"))
        // setAll replaces the whole source, and only fig passes the filter.
        assertEquals(listOf("fig"), filtered)
    }

    @Test
    fun aRangeRemovedUpToTheSourceEndLeavesTheItemsBeforeIt() {
        val source = DataSourceArrayList<String>()
        source.addAll(listOf("apple", "banana", "cherry", "date"))
        val filtered = FilteredDataSourceList<String>()
        filtered.setSourceList(source)
        // With a null filter, every source item is shown.
        filtered.setFilter(null)

        // This removes indices 2 and 3, cherry and date, which reach the end of the source.
        source.removeRange(2, 4)
        assertEquals(listOf("apple", "banana"), filtered)
    }
}
