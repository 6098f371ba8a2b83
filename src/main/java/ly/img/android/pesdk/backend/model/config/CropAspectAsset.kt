package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import java.math.MathContext

/**
 * A crop aspect ratio (width : height), or the free crop ([FREE_CROP]), with the crop mask it
 * applies.
 */
open class CropAspectAsset : AbstractAsset {
    private val aspectWidth: Int
    private val aspectHeight: Int
    private val freeCrop: Boolean
    private val cropMaskColor: Int
    private val cropMaskCornerRadius: Float
    private val maskEnabled: Boolean
    private val exportWithCropMask: Boolean

    @JvmOverloads
    constructor(
        id: String, aspectWidth: Int, aspectHeight: Int, isFreeCrop: Boolean,
        maskEnabled: Boolean = false, cropMaskColor: Int = 0, cropMaskCornerRadius: Float = 0f,
        exportWithCropMask: Boolean = false
    ) : super(id) {
        this.aspectWidth = aspectWidth
        this.aspectHeight = aspectHeight
        this.freeCrop = isFreeCrop
        this.maskEnabled = maskEnabled
        this.cropMaskColor = cropMaskColor
        this.cropMaskCornerRadius = cropMaskCornerRadius
        this.exportWithCropMask = exportWithCropMask
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        aspectWidth = parcel.readInt()
        aspectHeight = parcel.readInt()
        freeCrop = parcel.readByte() == 1.toByte()
        maskEnabled = parcel.readByte() == 1.toByte()
        cropMaskColor = parcel.readInt()
        cropMaskCornerRadius = parcel.readFloat()
        exportWithCropMask = parcel.readByte() == 1.toByte()
    }

    override fun getConfigType(): Class<*> = CropAspectAsset::class.java

    fun getAspectWidth() = aspectWidth

    fun getAspectHeight() = aspectHeight

    fun isFreeCrop() = freeCrop

    /** width / height; 0 for the free crop. */
    fun getAspect(): BigDecimal =
        if (freeCrop || aspectHeight == 0) BigDecimal.ZERO
        else BigDecimal(aspectWidth).divide(BigDecimal(aspectHeight), MathContext.DECIMAL64)

    /**
     * The size in pixels that an export of this aspect is made at; 0 (none) for these aspects, whose
     * export takes the size of the crop.
     */
    open val width: Int get() = 0
    open val height: Int get() = 0

    fun hasSize() = width > 0 && height > 0

    fun isMaskEnabled() = maskEnabled

    /** A mask whose corner radius is half a side is a circle (or an ellipse). */
    fun isCircular() = maskEnabled && cropMaskCornerRadius >= 0.5f

    fun getCropMaskColor() = cropMaskColor

    fun getCropMaskCornerRadius() = cropMaskCornerRadius

    fun shouldExportWithCropMask() = exportWithCropMask

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(aspectWidth)
        parcel.writeInt(aspectHeight)
        parcel.writeByte(if (freeCrop) 1 else 0)
        parcel.writeByte(if (maskEnabled) 1 else 0)
        parcel.writeInt(cropMaskColor)
        parcel.writeFloat(cropMaskCornerRadius)
        parcel.writeByte(if (exportWithCropMask) 1 else 0)
    }

    companion object {
        @JvmField
        val FREE_CROP = CropAspectAsset("imgly_crop_free", -1, -1, true)

        @JvmField
        val CREATOR = object : Parcelable.Creator<CropAspectAsset> {
            override fun createFromParcel(source: Parcel) = CropAspectAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<CropAspectAsset>(size)
        }
    }
}
