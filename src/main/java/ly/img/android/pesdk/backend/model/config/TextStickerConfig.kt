package ly.img.android.pesdk.backend.model.config

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable

/**
 * What a text layer shows: the text, its alignment, its font, and the colours of the text and of
 * the box behind it. The text panels change it in place and then call
 * TextLayerSettings.notifyConfigChanged.
 */
open class TextStickerConfig(
    var text: String,
    var align: Paint.Align,
    var font: FontAsset,
    var foregroundColor: Int,
    var backgroundColor: Int
) : Parcelable, Cloneable {

    protected constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        Paint.Align.values()[parcel.readInt()],
        parcel.readParcelable(FontAsset::class.java.classLoader) ?: FontAsset.SYSTEM_FONT,
        parcel.readInt(),
        parcel.readInt()
    )

    /** The typeface of [font] (loaded on first use). */
    val typeface: Typeface
        get() = font.getTypeface()

    /** Loads the font, so that drawing does not wait for it (called on a background thread). */
    open fun prepare() {
        font.getTypeface()
    }

    public override fun clone(): TextStickerConfig = super.clone() as TextStickerConfig

    override fun equals(other: Any?): Boolean = other is TextStickerConfig && text == other.text &&
        align == other.align && font.id == other.font.id && foregroundColor == other.foregroundColor &&
        backgroundColor == other.backgroundColor

    override fun hashCode(): Int = text.hashCode() * 31 + font.id.hashCode()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeInt(align.ordinal)
        parcel.writeParcelable(font, flags)
        parcel.writeInt(foregroundColor)
        parcel.writeInt(backgroundColor)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextStickerConfig> {
            override fun createFromParcel(source: Parcel) = TextStickerConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<TextStickerConfig>(size)
        }
    }
}
