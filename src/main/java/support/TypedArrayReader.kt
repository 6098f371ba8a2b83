/*
 * Reads typed attributes from a TypedArray and follows theme attribute references before
 * converting the raw TypedValue to the requested type. Each public getter resolves the value and
 * returns the default when nothing is found or the type is null. Compatible types are converted,
 * and any other type throws a RuntimeException.
 */
package support

import android.content.res.Resources
import android.content.res.TypedArray
import android.util.TypedValue
import kotlin.math.roundToInt

class TypedArrayReader(
  private val theme: Resources.Theme,
  private val typedArray: TypedArray
) {
  /**
   * Shared buffer reused by every lookup, so a resolved value is overwritten by the next getter
   * call.
   */
  private val typedValue = TypedValue()

  fun hasAttr(attr: Int) = typedArray.hasValue(attr)

  fun getBoolean(attr: Int, defValue: Boolean): Boolean {
    return resolveValue(attr)?.let { readBoolean(it, defValue) } ?: defValue
  }

  fun getFloat(attr: Int, defValue: Float): Float {
    val tValue = resolveValue(attr)
    return tValue?.let { readFloat(it, defValue) } ?: defValue
  }

  fun getInt(attr: Int, defValue: Int): Int {
    val tValue = resolveValue(attr)
    return tValue?.let { readInt(it, defValue) } ?: defValue
  }

  fun getDimension(attr: Int, defValue: Float): Float {
    val tValue = resolveValue(attr)
    return tValue?.let { readDimension(it, defValue) } ?: defValue
  }

  private fun readBoolean(value: TypedValue, defValue: Boolean): Boolean {
    return when (value.type) {
      TypedValue.TYPE_NULL -> {
        defValue
      }
      in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT -> {
        // Any non-zero value in the int family is true, e.g. data 1 or a color.
        value.data != 0
      }
      else -> {
        throw RuntimeException("Type mismatch")
      }
    }
  }

  private fun readFloat(value: TypedValue, defValue: Float): Float {
    return when (value.type) {
      TypedValue.TYPE_NULL -> {
        defValue
      }
      TypedValue.TYPE_FLOAT -> {
        value.getFloat()
      }
      in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT -> {
        value.data.toFloat()
      }
      else -> {
        throw RuntimeException("Type mismatch")
      }
    }
  }

  private fun readInt(value: TypedValue, defValue: Int): Int {
    return when (value.type) {
      TypedValue.TYPE_NULL -> {
        defValue
      }
      TypedValue.TYPE_FLOAT -> {
        // Floats are rounded to the nearest int, e.g. 2.6 becomes 3.
        value.getFloat().roundToInt()
      }
      in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT -> {
        value.data
      }
      else -> {
        throw RuntimeException("Type mismatch")
      }
    }
  }

  private fun readDimension(value: TypedValue, defValue: Float): Float {
    val cValue = when (value.type) {
      TypedValue.TYPE_NULL -> {
        defValue
      }
      TypedValue.TYPE_FLOAT -> {
        value.getFloat()
      }
      TypedValue.TYPE_DIMENSION -> {
        // Converts the complex unit with the display metrics, e.g. 16dp at density 2.0 gives 32.
        TypedValue.complexToDimension(value.data, theme.resources.displayMetrics)
      }
      in TypedValue.TYPE_FIRST_INT..TypedValue.TYPE_LAST_INT -> {
        value.data.toFloat()
      }
      else -> {
        throw RuntimeException("Type mismatch")
      }
    }

    return cValue
  }

  private fun resolveValue(attr: Int): TypedValue? {
    val outValue = typedValue
    // A ?attr reference in the array is looked up in the theme; resolveRefs is false, so a result
    // that is itself a reference comes back unresolved.
    val found = if (typedArray.getType(attr) == TypedValue.TYPE_ATTRIBUTE) {
      typedArray.getValue(attr, outValue) && theme.resolveAttribute(outValue.data, outValue, false)
    } else {
      typedArray.getValue(attr, outValue)
    }

    return if (!found) {
      null
    } else {
      outValue
    }
  }

}
