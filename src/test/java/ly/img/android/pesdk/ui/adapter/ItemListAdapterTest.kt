/*
 * Exercises ItemListAdapter inside a HorizontalListView under Robolectric: rows are built from
 * data entries, clicks select and report entries, and the rows follow changes to the data.
 * NamedEntry gives a plain one-line text layout and names NamedEntryHolder as its holder class.
 * The holder binds the name, sizes the row and passes each click on as a selection and an item
 * click. The test context also implements StateHandlerProvider to hand out one StateHandler. Each
 * test attaches the list to an activity, then pumps the main looper and forces a measure and
 * layout so that rows exist before they are read or clicked.
 */
package ly.img.android.pesdk.ui.adapter

import android.app.Activity
import android.content.ContextWrapper
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.forkiz.app.R
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.StateHandlerProvider
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.DataSourceArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A row entry as the editor's items are: a name, a row layout and a holder class. */
class NamedEntry(val name: String, private val selectable: Boolean = true) : DataSourceInterface {
    /**
     * The platform's simple_list_item_1 has a TextView as its root, so every row's itemView is
     * that TextView, whatever the flavor.
     */
    override fun getLayout(flavor: String) = android.R.layout.simple_list_item_1
    override fun getViewHolderClass(): Class<*> = NamedEntryHolder::class.java
    override fun onBind(itemView: View) {}
    override fun isDirty() = false
    override fun setDirtyFlag(dirty: Boolean) {}
    override fun isSelectable() = selectable
    override fun describeContents() = 0
    /**
     * Only the name goes into the parcel; the selectable flag is not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)
}

class NamedEntryHolder(view: View) : ItemListAdapter.ItemViewHolder<NamedEntry, Any>(view) {
    init {
        // A fixed 200 px width lets all three rows (600 px) fit inside the 1000 px width the test
        // lays the list out at, so every row is an attached child.
        view.layoutParams = RecyclerView.LayoutParams(200, RecyclerView.LayoutParams.MATCH_PARENT)
        // Each click reaches the adapter twice, as a selection request and as an item click. The
        // test expects every entry to be reported, but only selectable ones to move selectedIndex.
        view.setOnClickListener {
            dispatchSelection()
            dispatchOnItemClick()
        }
    }

    override fun bindData(data: NamedEntry) {
        (itemView as TextView).text = data.name
    }

    /**
     * The adapter's choice lands on the view's selected flag, which the test reads back through
     * isSelected.
     */
    override fun setSelectedState(selected: Boolean) {
        itemView.isSelected = selected
    }
}

@RunWith(RobolectricTestRunner::class)
class ItemListAdapterTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Any code holding this context can reach a StateHandler through StateHandlerProvider; a
     * single handler is created per test instance.
     */
    private val context = object : ContextWrapper(app), StateHandlerProvider {
        val handler = StateHandler(app)
        override fun getStateHandler() = handler
    }

    private fun show(list: HorizontalListView) =
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(list)

    /**
     * The first idle runs posted adapter updates. Measuring exactly 1000 x 100 px and laying out
     * makes the RecyclerView create its rows. The second idle runs work posted during layout.
     */
    private fun layOut(list: HorizontalListView) {
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads child labels in on-screen order and casts each child to TextView, which only holds for
     * rows built from NamedEntry.
     */
    private fun rowTexts(list: HorizontalListView) =
        (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }

    @Test
    fun itemsShowInAHorizontalListAndAClickSelectsAndReportsTheItem() {
        // The third entry is not selectable, so its later click can show that reporting and
        // selecting are separate.
        val entries = DataSourceArrayList(listOf(NamedEntry("Crop"), NamedEntry("Filter"), NamedEntry("Undo", selectable = false)))
        val clicked = ArrayList<DataSourceInterface>()
        val adapter = ItemListAdapter().apply {
            setData(entries)
            setOnItemClickListener { clicked += it }
        }
        val list = HorizontalListView(context)
        list.setAdapter(adapter)
        show(list)
        layOut(list)
        assertEquals(listOf("Crop", "Filter", "Undo"), rowTexts(list))

        list.getChildAt(1).performClick()
        layOut(list)
        // The listener appends one entry per click, in click order.
        assertEquals(listOf(entries[1]), clicked)
        assertEquals(1, adapter.selectedIndex)
        assertTrue(list.getChildAt(1).isSelected)
        assertFalse(list.getChildAt(0).isSelected)

        // An entry that is not selectable is reported but keeps the selection where it was.
        list.getChildAt(2).performClick()
        layOut(list)
        assertEquals(listOf(entries[1], entries[2]), clicked)
        // Clicking the non-selectable row at index 2 leaves the selection on index 1.
        assertEquals(1, adapter.selectedIndex)
    }

    @Test
    fun toolItemsShowTheirNamesAndAClickReportsTheTool() {
        val tools = listOf(
            ToolItem("imgly_tool_transform", R.string.pesdk_transform_title_name, null),
            ToolItem("imgly_tool_filter", R.string.pesdk_filter_title_name, null)
        )
        val clicked = ArrayList<String>()
        val adapter = ItemListAdapter().apply {
            setData(tools)
            setOnItemClickListener { clicked += (it as ToolItem).toolId }
        }
        val list = HorizontalListView(context)
        list.setAdapter(adapter)
        show(list)
        layOut(list)
        // ToolItem rows use a different layout, so each label is found by R.id.label inside the
        // row rather than read from the row itself.
        val labels = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.label).text.toString() }
        assertEquals(listOf(app.getString(R.string.pesdk_transform_title_name), app.getString(R.string.pesdk_filter_title_name)), labels)

        list.getChildAt(1).performClick()
        assertEquals(listOf("imgly_tool_filter"), clicked)
        // A tool is opened, not kept selected.
        assertEquals(-1, adapter.selectedIndex)
    }

    @Test
    fun theListFollowsChangesOfItsData() {
        val entries = DataSourceArrayList(listOf(NamedEntry("Crop"), NamedEntry("Filter")))
        val adapter = ItemListAdapter().apply { setData(entries) }
        val list = HorizontalListView(context)
        list.setAdapter(adapter)
        show(list)
        layOut(list)

        // Inserting Brush at 1 gives [Crop, Brush, Filter], and removing index 0 gives [Brush,
        // Filter]. The rows follow without any call on the adapter.
        entries.add(1, NamedEntry("Brush"))
        entries.removeAt(0)
        layOut(list)
        assertEquals(listOf("Brush", "Filter"), rowTexts(list))

        // Moving position 1 to 0 turns [Brush, Filter] into [Filter, Brush].
        adapter.moveItem(1, 0)
        layOut(list)
        assertEquals(listOf("Filter", "Brush"), rowTexts(list))
    }
}
