package enumentries

/**
 * Returns a new [EnumEntriesBase] list backed by the given [entries].
 */
fun <T : Enum<T>> enumEntriesOf(entries: Array<out T>): EnumEntriesBase {
    // The array is kept without copying, so changes to it show in the list.
    return EnumEntriesList(entries)
}
