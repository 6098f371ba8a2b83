/*
 * A sticker option whose thumbnail is drawn on demand from a changeable colour instead of a fixed
 * icon. Each instance builds its own ColorFillSource from a base and an overlay image.
 * getThumbnailBitmap asks that source for a bitmap in the current colour.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ColorFillSource
import optionresources.OptionImages

/**
 * A sticker option whose icon is filled with a colour: the sticker's tint or ink colour.
 */
class StickerColorOption : StickerOption {
    private val colorFillSource = ColorFillSource(
        ImageSource.create(OptionImages.colorFillBase),
        ImageSource.create(OptionImages.colorFillOverlay)
    )
    private var color: Int

    constructor(id: Int, nameRes: Int, color: Int) : super(id, nameRes, null) {
        this.color = color
    }

    /**
     * Private, so only CREATOR builds instances from a parcel. It reads the colour after the
     * StickerOption fields, matching the order in writeToParcel.
     */
    private constructor(source: Parcel) : super(source) {
        color = source.readInt()
    }

    fun getColor(): Int = color

    fun setColor(color: Int) {
        // Only the stored value changes here. The new colour shows the next time the thumbnail is
        // requested.
        this.color = color
    }

    override fun hasThumbnail(): Boolean = true

    // The icon follows the colour, so it is not cached.
    override fun hasStaticThumbnail(): Boolean = false

    override fun getThumbnailBitmap(maxSize: Int): Bitmap = colorFillSource.getColoredBitmap(color)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(color)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StickerColorOption> {
            override fun createFromParcel(source: Parcel) = StickerColorOption(source)
            override fun newArray(size: Int) = arrayOfNulls<StickerColorOption>(size)
        }
    }
}
