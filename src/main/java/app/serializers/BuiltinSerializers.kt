/*
 * Gives short inline accessors for the kotlinx.serialization built-in serializers: primitives,
 * String, Unit, Nothing, primitive and unsigned arrays, List, Map and Duration. Each accessor
 * returns the library's serializer object; List, Map and the nullable wrapper instead build one
 * around the serializers passed in, and nothing is stored here. The file-wide INVISIBLE_MEMBER and
 * INVISIBLE_REFERENCE suppressions let the code name those internal objects. Because every
 * function is inline, each call site ends up referring to them directly.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.serializers

import kotlin.time.Duration
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.*

@Suppress("NOTHING_TO_INLINE")
inline fun Boolean.Companion.booleanSerializer(): KSerializer<Boolean> = BooleanSerializer

@Suppress("NOTHING_TO_INLINE")
inline fun Char.Companion.charSerializer(): KSerializer<Char> = CharSerializer

@Suppress("NOTHING_TO_INLINE")
inline fun Byte.Companion.byteSerializer(): KSerializer<Byte> = ByteSerializer

@Suppress("NOTHING_TO_INLINE")
inline fun Short.Companion.shortSerializer(): KSerializer<Short> = ShortSerializer

@Suppress("NOTHING_TO_INLINE")
inline fun Int.Companion.intSerializer(): KSerializer<Int> = IntSerializer

@Suppress("NOTHING_TO_INLINE")
inline fun Long.Companion.longSerializer(): KSerializer<Long> = LongSerializer

@Suppress("NOTHING_TO_INLINE")
inline fun Float.Companion.floatSerializer(): KSerializer<Float> = FloatSerializer

@Suppress("NOTHING_TO_INLINE")
inline fun Double.Companion.doubleSerializer(): KSerializer<Double> = DoubleSerializer

@Suppress("NOTHING_TO_INLINE")
inline fun String.Companion.stringSerializer(): KSerializer<String> = StringSerializer

/**
 * Nothing has no companion object to extend, so this accessor is a plain top-level function.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun nothingSerializer(): KSerializer<Nothing> = NothingSerializer

/**
 * A serializer whose descriptor already reports isNullable is only cast and returned, so repeated
 * calls do not stack NullableSerializer wrappers; any other is wrapped once, e.g.
 * Int.intSerializer() comes back wrapped, and passing that result in again returns it unchanged.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <T : Any> KSerializer<T>.nullableSerializer(): KSerializer<T?> =
        if (this.descriptor.isNullable) this as KSerializer<T?> else NullableSerializer(this)

/**
 * Unit is an object with no companion, so this extends the Unit value itself and is called as
 * Unit.unitSerializer().
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Unit.unitSerializer(): KSerializer<Unit> = UnitSerializer

/**
 * The array accessors are top-level for the same reason as nothingSerializer: the array classes
 * have no companion objects to extend.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun booleanArraySerializer(): KSerializer<BooleanArray> = BooleanArraySerializer

@Suppress("NOTHING_TO_INLINE")
inline fun charArraySerializer(): KSerializer<CharArray> = CharArraySerializer

@Suppress("NOTHING_TO_INLINE")
inline fun byteArraySerializer(): KSerializer<ByteArray> = ByteArraySerializer

@Suppress("NOTHING_TO_INLINE")
inline fun shortArraySerializer(): KSerializer<ShortArray> = ShortArraySerializer

@Suppress("NOTHING_TO_INLINE")
inline fun intArraySerializer(): KSerializer<IntArray> = IntArraySerializer

@Suppress("NOTHING_TO_INLINE")
inline fun longArraySerializer(): KSerializer<LongArray> = LongArraySerializer

@Suppress("NOTHING_TO_INLINE")
inline fun floatArraySerializer(): KSerializer<FloatArray> = FloatArraySerializer

@Suppress("NOTHING_TO_INLINE")
inline fun doubleArraySerializer(): KSerializer<DoubleArray> = DoubleArraySerializer

@Suppress("NOTHING_TO_INLINE")
inline fun uByteArraySerializer(): KSerializer<UByteArray> = UByteArraySerializer

@Suppress("NOTHING_TO_INLINE")
inline fun uShortArraySerializer(): KSerializer<UShortArray> = UShortArraySerializer

@Suppress("NOTHING_TO_INLINE")
inline fun uIntArraySerializer(): KSerializer<UIntArray> = UIntArraySerializer

@Suppress("NOTHING_TO_INLINE")
inline fun uLongArraySerializer(): KSerializer<ULongArray> = ULongArraySerializer

/**
 * Returns a [KSerializer] of type `List<T>` by [elementSerializer].
 */
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
@Suppress("NOTHING_TO_INLINE")
inline fun <T> listSerializer(elementSerializer: KSerializer<T>): KSerializer<List<T>> = ArrayListSerializer(elementSerializer)

/**
 * Returns a [KSerializer] of type `Map<K, V>` by [keySerializer] and [valueSerializer].
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <K, V> mapSerializer(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>): KSerializer<Map<K, V>> = LinkedHashMapSerializer(keySerializer, valueSerializer)

/**
 * The unsigned types do have companions, so their accessors follow the Int.intSerializer() style.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun UByte.Companion.uByteSerializer(): KSerializer<UByte> = UByteSerializer

@Suppress("NOTHING_TO_INLINE")
inline fun UShort.Companion.uShortSerializer(): KSerializer<UShort> = UShortSerializer

@Suppress("NOTHING_TO_INLINE")
inline fun UInt.Companion.uIntSerializer(): KSerializer<UInt> = UIntSerializer

@Suppress("NOTHING_TO_INLINE")
inline fun ULong.Companion.uLongSerializer(): KSerializer<ULong> = ULongSerializer

/**
 * Duration is imported from kotlin.time and reached the same way, through its companion.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Duration.Companion.durationSerializer(): KSerializer<Duration> = DurationSerializer
