package enumentries

import java.io.Serializable

internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<out T>) : AbstractList<T>(),
    Serializable {

    /**
     * Serialization stores only the enum class, so a read-back list holds the current constants.
     */
    private fun writeReplace(): Any = EnumEntriesSerialized(entries)

    override val size: Int get() = entries.size

    // contains and indexOf use the enum's ordinal as an index into the entries array
    // to check that the element is in place, instead of iterating
    fun containsEnum(element: T): Boolean =
        entries.getOrNull(element.ordinal) === element

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun get(index: Int): T {
        AbstractList.checkElementIndex(index, entries.size)
        return entries[index]
    }

    override fun contains(element: T): Boolean = containsEnum(element)
    /**
     * An element counts only if that very instance sits at its ordinal; an ordinal past the end
     * gives -1.
     */
    fun indexOfEnum(element: T): Int {
        val ordinal = element.ordinal
        if (entries.getOrNull(ordinal) !== element) return -1
        return ordinal
    }

    /**
     * Enum constants are distinct, so the first and last index always match.
     */
    fun lastIndexOfEnum(element: T): Int = indexOf(element)

    override fun indexOf(element: T): Int = indexOfEnum(element)

    override fun lastIndexOf(element: T): Int = lastIndexOfEnum(element)
}
