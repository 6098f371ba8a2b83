package enumentries

import java.io.Serializable

/**
 * Serialized form of [EnumEntriesList]: keeps only the enum class
 * and resolves back to its entries on deserialization.
 */
internal class EnumEntriesSerialized<E : Enum<E>>(entries: Array<out E>) : Serializable {
    @Suppress("UNCHECKED_CAST")
    private val elementClass: Class<E> = entries.javaClass.componentType!! as Class<E>
    /**
     * Rebuilds the list from the constants in declaration order.
     */
    private fun readResolve(): Any =
        enumEntriesOf(elementClass.enumConstants)

    private companion object
}
