/*
 * Turns a raw map of named theme entries into Theme objects through one shared reader, keeping
 * each entry's name as its key.
 */
package ly.img.android.sdk.config

class Custom {
    var themes: MutableMap<String, Theme> = LinkedHashMap()

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun parseRaw(values: Map<String, Map<String, Any?>>) {
        // Clearing first makes each call replace the earlier themes rather than merge with them.
        themes.clear()
        for (entry in values) {
            themes[entry.key] = reader.readObjectMap(entry.value)
        }
    }

    companion object {
        val reader = ConfigLoader.ObjectReader(Theme::class.java)
    }
}
