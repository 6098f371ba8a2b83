/*
 * Checks that DataSourceIdItemList finds items by id, and looks inside folders only when called
 * with true. It also checks that lookup follows items that are replaced by index or removed.
 */
package ly.img.android.pesdk.ui.utils

import jp.forkiz.app.R
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataSourceIdItemListTest {
    /**
     * The string resource only supplies a valid title; the tests use just the id.
     */
    private fun tool(id: String) = ToolItem(id, R.string.pesdk_filter_title_name, null)

    @Test
    fun itemsAreFoundByIdAlsoInsideFoldersUntilRemoved() {
        val inner = tool("inner")
        val crop = tool("crop")
        val list = DataSourceIdItemList<AbstractIdItem>()
        list.add(crop)
        list.add(FolderItem("folder", "Folder", null, listOf(inner)))

        assertSame(crop, list.findById("crop"))
        assertNull(list.findById("inner"))
        assertSame(inner, list.findById("inner", true))

        val brush = tool("brush")
        list[0] = brush
        assertNull(list.findById("crop"))
        assertSame(brush, list.findById("brush"))
        list.remove(brush)
        assertNull(list.findById("brush"))
    }
}
