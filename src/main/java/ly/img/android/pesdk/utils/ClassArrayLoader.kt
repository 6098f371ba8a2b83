package ly.img.android.pesdk.utils

import android.content.Context
import android.content.res.Resources
import app.license.AppContextHolder
import kotlin.reflect.KClass

/** Loads lists of classes from array resources (or arrays) whose entries may be nested arrays. */
object ClassArrayLoader {

    /**
     * The classes named in the array resource, in order; an entry that refers to another array
     * is replaced by that array's classes. Entries that are not subclasses of [type] are skipped.
     */
    @JvmStatic
    fun <T : Any> recursiveClassArrayLoad(resId: Int, type: KClass<T>): Array<Class<out T>> {
        val result = ArrayList<Class<out T>>()
        loadInto(AppContextHolder.getAppResources(), resId, type.java, result)
        return result.toTypedArray()
    }

    private fun <T> loadInto(resources: Resources, resId: Int, type: Class<T>, result: MutableList<Class<out T>>) {
        val array = resources.obtainTypedArray(resId)
        try {
            for (i in 0 until array.length()) {
                val nested = array.getResourceId(i, 0)
                if (nested != 0 && resources.getResourceTypeName(nested) == "array") {
                    loadInto(resources, nested, type, result)
                } else {
                    array.getString(i)?.let { add(it, type, result) }
                }
            }
        } finally {
            array.recycle()
        }
    }

    private fun <T> addEntries(entries: Array<*>, type: Class<T>, result: MutableList<Class<out T>>) {
        entries.forEach { entry ->
            when (entry) {
                is Array<*> -> addEntries(entry, type, result)
                is KClass<*> -> add(entry.java, type, result)
                is Class<*> -> add(entry, type, result)
                is String -> add(entry, type, result)
            }
        }
    }

    private fun <T> add(name: String, type: Class<T>, result: MutableList<Class<out T>>) {
        val loaded = try {
            Class.forName(name)
        } catch (e: ClassNotFoundException) {
            null
        }
        loaded?.let { add(it, type, result) }
    }

    private fun <T> add(candidate: Class<*>, type: Class<T>, result: MutableList<Class<out T>>) {
        if (type.isAssignableFrom(candidate)) {
            @Suppress("UNCHECKED_CAST")
            result.add(candidate as Class<out T>)
        }
    }

    /** The colour of a resource, resolved with the theme (or none). */
    @JvmStatic
    fun getColor(context: Context, resId: Int, theme: Resources.Theme?): Int =
        context.resources.getColor(resId, theme)
}
