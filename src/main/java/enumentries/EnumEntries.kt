package enumentries

/**
 * Returns a new list of enum entries backed by the given [entries].
 */
fun <T : Enum<T>> enumEntriesOf(entries: Array<out T>): List<T> {
    // The array is kept without copying, so changes to it show in the list.
    return EnumEntriesList(entries)
}
