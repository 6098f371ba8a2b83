/*
 * Loads typefaces from files or app assets and keeps up to twelve in an LRU cache keyed by the
 * bare file name. A file load returns null on any exception, while an asset load lets its
 * exceptions propagate to the caller.
 */
package ly.img.android.pesdk.utils

import android.graphics.Typeface
import android.util.LruCache
import app.license.AppContextHolder
import java.io.File

object TypefaceCache {

    private val typefaceCache: LruCache<String, Typeface> = LruCache(12)

    @JvmStatic
    fun loadFromFile(typefaceFile: File): Typeface? {
        // Only the name is used, without its directory, so two files with the same name in
        // different folders map to one cache entry.
        val key = typefaceFile.name
        var loadedTypeface: Typeface?
        try {
            loadedTypeface = typefaceCache[key]
            if (loadedTypeface == null) {
                loadedTypeface = Typeface.createFromFile(typefaceFile)
                typefaceCache.put(key, loadedTypeface)
            }
        } catch (e: Exception) {
            loadedTypeface = null
        }

        return loadedTypeface
    }

    @JvmStatic
    fun loadFromAssets(typefaceAssetsPath: String): Typeface? {
        // The key is the text after the last slash, so "fonts/a/Bold.ttf" gives "Bold.ttf". A path
        // with no slash is used whole, and asset keys share one cache with file keys.
        val key = typefaceAssetsPath.split("/").toTypedArray().run {
            val size: Int = size
            get(size - 1)
        }

        var loadedTypeface: Typeface? = typefaceCache[key]
        if (loadedTypeface == null) {
            // Reads assets through the context held by AppContextHolder; there is no try block
            // here.
            loadedTypeface = Typeface.createFromAsset(
                AppContextHolder.context.assets,
                typefaceAssetsPath
            )
            typefaceCache.put(key, loadedTypeface)
        }
        return loadedTypeface
    }
}
