package ly.img.android.pesdk.backend.filter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Class for Lookup table.
 *
 * LUTs are a capability to represent an arbitrary function as a list of inputs and their
 * corresponding output values.
 *
 * In photo editing, LUTs are applied to images to change the look and feel of an image. In the field
 * of color grading, often software packages provide a variety of different filters/presets which
 * will then be applied to the image. These filters/presets are often LUTs and its modification.
 */
@SuppressLint("ParcelCreator")
open class LutColorFilterAsset : FilterAsset, FilterAsset.ColorFilter {

    /**
     * Get size of the cube dimension
     */
    val cubeSize: Int

    /**
     * How often the LUT is be applied to image
     */
    val columnCount: Int

    private val lutSource: ImageSource

    private var textureSize_: Int = -1

    /**
     * The size that is used to make a square texture from the picture.
     *
     * Reading the size from [lutSource] is skipped on the main thread, so -1 is returned there
     * until the size is known.
     */
    val textureSize: Int
        get() {
            // -1 means the width is not known yet. On the main thread the source is never queried,
            // so callers there can get -1.
            if (textureSize_ == -1) {
                if (ThreadUtils.isMainThread()) {
                    return textureSize_
                }
                // Uses only the width. The LUT texture is expected to be square, and getLutBitmap
                // checks the height separately.
                textureSize_ = lutSource.getSize().width
            }
            return textureSize_
        }


    /**
     * @param jsonKey id of the filter
     * @param lutImageSource The source of the LUT texture bitmap
     * @param cubeSize How deep is the cube that is rendered from the [textureSize].
     * @param columnCount How often is the cube repeated in the [lutSource]
     */
    constructor(jsonKey: String?, lutImageSource: ImageSource, cubeSize: Int, columnCount: Int)
            : super(jsonKey!!) {
        this.lutSource = lutImageSource
        this.cubeSize = cubeSize
        this.columnCount = columnCount
    }

    override val maxIntensity: Float = 1f

    override val intensity: Float = 0f

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other?.javaClass != javaClass)
            return false

        other as LutColorFilterAsset

        if (cubeSize != other.cubeSize) return false
        if (columnCount != other.columnCount) return false
        if (lutSource != other.lutSource) return false
        return true
    }

    /**
     * Get LUT Bitmap and set the LUT Texture size
     *
     * @return The LUT bitmap reference
     */
    fun getLutBitmap(): Bitmap {
        val bitmap = lutSource.getBitmap()!!
        // Fills the cached size from the decoded bitmap only when it is still -1, which avoids a
        // second size lookup on the source.
        initialisedBitmapSize { bitmap.width }

        // This is only a sanity warning and the bitmap is still returned. For example, cubeSize 16
        // with columnCount 8 gives 128, which is within 256, and with textureSize 512 each must be
        // at most 128.
        if (cubeSize * columnCount > 256 || cubeSize > textureSize / 4 || columnCount > textureSize / 4) {
            Log.i("Lut", "Warning: ColorLut configuration seems to be wrong")
        }

        // A mismatch is only logged. The bitmap is returned anyway, even if it is not square at
        // textureSize.
        if (textureSize != bitmap.width || textureSize != bitmap.height) {
            Log.e(
                "Lut",
                "Error: ColorLut bitmap image size do not match \"textureSize\" configuration. The result will be wrong or in bad quality!"
            )
        }
        return bitmap
    }

    private fun initialisedBitmapSize(size: () -> Int) {
        // Uses the getter, so off the main thread the size may already be read from the source,
        // and the lambda is then skipped.
        if (textureSize == -1) textureSize_ = size()
    }

    override fun hashCode(): Int {
        var result = cubeSize
        result = 31 * result + columnCount
        result = 31 * result + lutSource.hashCode()
        return result
    }

    override fun getConfigType(): Class<out Any> = FilterAsset::class.java

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)

        dest.writeInt(cubeSize)
        dest.writeInt(columnCount)
        // Writes the getter's value. On the main thread before the size is known this is -1, and
        // the reader then restores -1 as "unknown".
        dest.writeInt(textureSize)
        dest.writeParcelable(lutSource, flags)
    }

    /**
     * The read order must match writeToParcel: cubeSize, columnCount, textureSize, then the
     * source.
     */
    @Suppress("LeakingThis")
    protected constructor(parcel: Parcel) : super(parcel) {
        cubeSize = parcel.readInt()
        columnCount = parcel.readInt()
        textureSize_ = parcel.readInt()
        // Uses ImageSource's class loader so the parcelable can be resolved. A null here throws.
        lutSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
    }


    /**
     * Creator for [LutColorFilterAsset]
     */
    companion object {
        /* Parcel interface */
        @JvmField
        val CREATOR: Parcelable.Creator<LutColorFilterAsset> =
            object : Parcelable.Creator<LutColorFilterAsset> {

                override fun createFromParcel(source: Parcel) = LutColorFilterAsset(source)

                override fun newArray(size: Int) = arrayOfNulls<LutColorFilterAsset>(size)
            }
    }
}
