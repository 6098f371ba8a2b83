package ly.img.android.pesdk.linker

import ly.img.android.pesdk.backend.model.config.AbstractAsset

/**
 * The registered items of one type (assets, panels, titles), by id, in the order they were added.
 * Adding an item with an id that is already there replaces the old one in its place.
 */
class ConfigMap<T : AbstractAsset>(private val type: Class<T>) : Iterable<T> {
    private val items = LinkedHashMap<String, T>()

    fun getType(): Class<T> = type

    @Synchronized
    fun add(item: T): ConfigMap<T> {
        items[item.id] = item
        return this
    }

    /** Adds the item, if needed, and returns this map. */
    fun bind(item: T): ConfigMap<T> = add(item)

    @Synchronized
    fun remove(item: T) {
        items.remove(item.id)
    }

    @Synchronized
    fun findById(id: String?): T? = items[id]

    fun getById(id: String?): T? = findById(id)

    @Synchronized
    override fun iterator(): Iterator<T> = ArrayList(items.values).iterator()
}
