/*
 * Builds config objects from a host's Map by reflection. ObjectReader makes an instance through
 * the no-argument constructor. For each key it finds a one-argument setter, converts the raw value
 * to the setter's generic parameter type and checks NumberRange before calling the setter. convert
 * recurses: a type with an instance parseRaw reads itself, and enums go through forValue. Arrays,
 * lists and maps convert each element by its declared type, and a nested Map becomes another
 * ObjectReader object.
 */
package ly.img.android.sdk.config

import android.net.Uri
import java.io.File
import java.io.IOException
import java.lang.reflect.Array as ReflectArray
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Reads a configuration that a host hands in as a Map (as a JSON object reads: maps, lists,
 * strings, numbers, booleans) into the config classes of this package.
 */
object ConfigLoader {

    /**
     * A value with a scheme is parsed as it is; an absolute path is a file; any other path names a
     * file in the app's assets.
     */
    @JvmStatic
    fun parseUri(value: String): Uri = when {
        Uri.parse(value).scheme != null -> Uri.parse(value)
        value.startsWith("/") -> Uri.fromFile(File(value))
        else -> Uri.parse("file:///android_asset/$value")
    }

    /**
     * Reads a Map into a new [type] object: each key sets the `var` property of that name; keys the
     * type has no property for are skipped.
     */
    class ObjectReader<T>(private val type: Class<T>) {

        @Throws(IOException::class)
        fun readObjectMap(values: Map<String, Any?>): T {
            val instance = newInstance(type)
            for ((key, raw) in values) {
                // A key without a setter is skipped silently, so the property keeps its default.
                val setter = findSetter(type, key) ?: continue
                val value = convert(raw, setter.genericParameterTypes[0], key)
                checkRange(key, value)
                setter.invoke(instance, value)
            }
            return instance
        }

        /** A value outside the property's [NumberRange] is refused. */
        private fun checkRange(key: String, value: Any?) {
            // Only numbers are checked, against the annotation on the backing field or, failing
            // that, on a getter. Bounds are inclusive, so with 0..1 the value 1.5 throws.
            if (value !is Number) return
            val range = findField(type, key)?.getAnnotation(NumberRange::class.java)
                ?: findGetter(type, key)?.getAnnotation(NumberRange::class.java)
                ?: return
            val number = value.toDouble()
            if (number < range.from || number > range.to) {
                throw IOException("$key: $value is outside ${range.from}..${range.to}")
            }
        }
    }

    private fun <T> newInstance(type: Class<T>): T = try {
        type.getDeclaredConstructor().newInstance()
    } catch (e: ReflectiveOperationException) {
        throw IOException("Cannot create ${type.simpleName}", e)
    }

    private fun capitalized(name: String) = name.substring(0, 1).uppercase() + name.substring(1)

    /**
     * Only public methods are searched, inherited ones included; with overloads the first match
     * wins.
     */
    private fun findSetter(type: Class<*>, name: String): Method? =
        type.methods.firstOrNull { it.name == "set" + capitalized(name) && it.parameterTypes.size == 1 }

    private fun findGetter(type: Class<*>, name: String): Method? =
        type.methods.firstOrNull { (it.name == "get" + capitalized(name) || it.name == name) && it.parameterTypes.isEmpty() }

    private fun findField(type: Class<*>, name: String) = try {
        type.getDeclaredField(name)
    } catch (e: NoSuchFieldException) {
        null
    }

    /**
     * Gives the class to create: List<Color> gives List, a generic Color[] gives the Color array
     * class, and a type variable or wildcard falls back to Object.
     */
    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> rawClass(type.rawType)
        is GenericArrayType -> ReflectArray.newInstance(rawClass(type.genericComponentType), 0).javaClass
        else -> Any::class.java
    }

    /**
     * Index 0 is a list's element type and index 1 a map's value type; a wildcard such as out
     * Color uses its upper bound.
     */
    private fun typeArgument(type: Type, index: Int): Type =
        (type as? ParameterizedType)?.actualTypeArguments?.get(index)?.let {
            if (it is java.lang.reflect.WildcardType) it.upperBounds[0] else it
        } ?: Any::class.java

    /** A type's own reader: an instance method `parseRaw(value)`. */
    private fun findParseRaw(type: Class<*>): Method? =
        type.methods.firstOrNull { it.name == "parseRaw" && it.parameterTypes.size == 1 && !Modifier.isStatic(it.modifiers) }

    /** An enum's reader: `forValue(String)`, static or on its companion. */
    private fun forValue(type: Class<*>, value: String): Any? {
        // A static forValue exists when the companion's forValue is @JvmStatic; otherwise the
        // method is called on the Companion instance.
        type.methods.firstOrNull { it.name == "forValue" && Modifier.isStatic(it.modifiers) }?.let {
            return unwrap { it.invoke(null, value) }
        }
        val companion = type.getField("Companion").get(null)
        return unwrap { companion.javaClass.getMethod("forValue", String::class.java).invoke(companion, value) }
    }

    /**
     * Rethrows what the invoked method threw, so an IOException from parseRaw or forValue reaches
     * the caller as it is.
     */
    private fun <R> unwrap(block: () -> R): R = try {
        block()
    } catch (e: java.lang.reflect.InvocationTargetException) {
        throw e.targetException
    }

    @Suppress("UNCHECKED_CAST")
    private fun convert(raw: Any?, type: Type, key: String): Any? {
        if (raw == null) return null
        val cls = rawClass(type)
        // The raw value is first converted to parseRaw's own parameter type; for Color that type
        // is Any, so a string or list passes unchanged.
        findParseRaw(cls)?.let { parseRaw ->
            val instance = newInstance(cls)
            unwrap { parseRaw.invoke(instance, convert(raw, parseRaw.genericParameterTypes[0], key)) }
            return instance
        }
        return when {
            cls.isEnum -> forValue(cls, raw.toString())
            cls == String::class.java -> raw.toString()
            // Both primitive and boxed classes appear, since a Kotlin Float? setter takes a boxed
            // Float and a Float setter takes a primitive. Any Number is accepted, so 3 becomes
            // 3.0f.
            cls == Boolean::class.java || cls == java.lang.Boolean::class.java -> raw as Boolean
            cls == Int::class.java || cls == Integer::class.java -> (raw as Number).toInt()
            cls == Long::class.java || cls == java.lang.Long::class.java -> (raw as Number).toLong()
            cls == Float::class.java || cls == java.lang.Float::class.java -> (raw as Number).toFloat()
            cls == Double::class.java || cls == java.lang.Double::class.java -> (raw as Number).toDouble()
            cls.isArray -> {
                val items = raw as List<Any?>
                val componentType = (type as? GenericArrayType)?.genericComponentType ?: cls.componentType
                val array = ReflectArray.newInstance(cls.componentType, items.size)
                items.forEachIndexed { i, item -> ReflectArray.set(array, i, convert(item, componentType, key)) }
                array
            }
            List::class.java.isAssignableFrom(cls) || cls == Collection::class.java ->
                (raw as List<Any?>).mapTo(ArrayList()) { convert(it, typeArgument(type, 0), key) }
            Map::class.java.isAssignableFrom(cls) ->
                (raw as Map<String, Any?>).entries.associateTo(LinkedHashMap()) { (k, v) -> k to convert(v, typeArgument(type, 1), key) }
            cls == Any::class.java -> raw
            // Any other class given a Map is read as a nested object, such as each category entry.
            raw is Map<*, *> -> ObjectReader(cls).readObjectMap(raw as Map<String, Any?>)
            else -> throw IOException("$key: cannot read ${raw.javaClass.simpleName} as ${cls.simpleName}")
        }
    }
}
