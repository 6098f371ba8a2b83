package composition

import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.utils.DataSourceArrayList
import java.util.IdentityHashMap

/**
 * The list items of a [source] list, made by [itemFactory] (one item per element, kept while the
 * element stays in the source), followed by [tailCount] items of [tailFactory] (by their index).
 * It follows the changes of the source, so an adapter that shows it follows them too.
 */
class MappedItemList<S>(
    private val source: DataSourceArrayList<S>,
    tailFactory: ((Int) -> DataSourceInterface)?,
    tailCount: Int,
    private val itemFactory: (S) -> DataSourceInterface
) : DataSourceArrayList<DataSourceInterface>(), DataSourceArrayList.DataSourceListener {

    private val items = IdentityHashMap<S, DataSourceInterface>()
    private val tail: List<DataSourceInterface> = if (tailFactory == null) emptyList() else List(tailCount) { tailFactory(it) }

    init {
        update()
        source.addDataSourceListener(this)
    }

    private fun update() {
        val mapped = source.map { element -> items.getOrPut(element) { itemFactory(element) } }
        items.keys.retainAll(source.toSet())
        setAll(mapped + tail)
    }

    override fun onDataSetChanged(data: List<*>) = update()
    override fun onItemAdded(data: List<*>, index: Int) = update()
    override fun onItemRemoved(data: List<*>, index: Int) = update()
    override fun onItemChanged(data: List<*>, index: Int) = update()
    override fun onItemRangeRemoved(data: List<*>, fromIndex: Int, toIndex: Int) = update()
    override fun onItemRangeChanged(data: List<*>, fromIndex: Int, toIndex: Int) = update()
}
