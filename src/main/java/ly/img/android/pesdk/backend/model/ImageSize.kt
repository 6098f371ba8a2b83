/*
 * Holds image dimensions before and after a rotation, along with a bitmap pixel config, and
 * carries them through Parcels. The primary constructor derives the displayed width and height
 * from the raw size and the rotation. The other constructors feed into it, defaulting to ARGB_8888
 * and zero rotation. Equality and hashing use only the rotated size and the config.
 */
package ly.img.android.pesdk.backend.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

class ImageSize : Parcelable {
    @JvmField
    val realWidth: Int
    @JvmField
    var realHeight: Int
    private val rotation: Int

    // Size after applying the rotation
    @JvmField
    val width: Int
    @JvmField
    val height: Int

    @JvmField
    val config: Bitmap.Config

    @JvmOverloads
    constructor(
            realWidth: Int, realHeight: Int,
            config: Bitmap.Config = Bitmap.Config.ARGB_8888,
            rotation: Int = 0
    ) {
        this.realWidth = realWidth
        this.realHeight = realHeight
        this.rotation = rotation
        // A rotation that is 90 modulo 180 swaps the axes: realWidth 400, realHeight 300 and
        // rotation 270 give width 300 and height 400. A rotation of -90 yields -90 here, so it
        // keeps the unswapped size.
        if (rotation % 180 == 90) {
            width = realHeight
            height = realWidth
        } else {
            width = realWidth
            height = realHeight
        }
        this.config = config
    }

    constructor(realWidth: Int, realHeight: Int, rotation: Int = 0) :
            this(realWidth, realHeight, Bitmap.Config.ARGB_8888, rotation)

    @JvmOverloads
    constructor(size: IntArray, config: Bitmap.Config = Bitmap.Config.ARGB_8888, rotation: Int = 0) :
            this(size[0], size[1], config, rotation)

    constructor(size: IntArray, rotation: Int) :
            this(size, Bitmap.Config.ARGB_8888, rotation)

    val aspectRatio: Float
        get() = if (isEmpty) 1f else width.toFloat() / height

    val area: Int
        get() = width * height

    val isEmpty: Boolean
        get() = this.width <= 0 || this.height <= 0

    /**
     * Reads fields in the exact order writeToParcel writes them; width and height are read back
     * rather than recomputed from the rotation.
     */
    protected constructor(parcel: Parcel) {
        realWidth = parcel.readInt()
        realHeight = parcel.readInt()
        width = parcel.readInt()
        height = parcel.readInt()
        rotation = parcel.readInt()
        config = parcel.readSerializable() as Bitmap.Config
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || ImageSize::class.java != other.javaClass) return false
        other as ImageSize
        // realWidth, realHeight and rotation are ignored, so a 400x300 size rotated by 90 equals
        // an unrotated 300x400 size.
        return width == other.width && height == other.height && config == other.config
    }

    override fun hashCode(): Int {
        return (width * 31 + height) * 31 + config.hashCode()
    }

    override fun toString(): String {
        return "ImageSize(width=$width, height=$height, realWidth=$realWidth, realHeight=$realHeight, rotation=$rotation, config=$config)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(realWidth)
        parcel.writeInt(realHeight)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(rotation)
        parcel.writeSerializable(config)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSize> {
            override fun createFromParcel(parcel: Parcel): ImageSize {
                return ImageSize(parcel)
            }

            override fun newArray(size: Int): Array<ImageSize?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val EMPTY = ImageSize(0, 0, 0)
    }
}
