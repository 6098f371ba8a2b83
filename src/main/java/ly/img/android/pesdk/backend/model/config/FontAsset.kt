package ly.img.android.pesdk.backend.model.config

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import app.license.AppContextHolder

/**
 * A font of the text tools, read from a file in the app's assets ([fontPath], e.g.
 * "fonts/imgly_font_lobster.otf"), or the system font when there is no path.
 */
open class FontAsset : AbstractAsset {
    val fontPath: String?

    @Transient
    private var typeface: Typeface? = null

    constructor(id: String, fontPath: String?) : super(id) {
        this.fontPath = fontPath
    }

    protected constructor(parcel: Parcel) : super(parcel) {
        fontPath = parcel.readString()
    }

    override fun getConfigType(): Class<*> = FontAsset::class.java

    /** True once [getTypeface] has loaded the font. */
    fun isTypefaceLoaded() = typeface != null

    /** Loads the font on first use; the system font stands in when there is no path. */
    @Synchronized
    fun getTypeface(): Typeface = typeface ?: (
        fontPath?.let { Typeface.createFromAsset(AppContextHolder.context.assets, it) } ?: Typeface.DEFAULT
    ).also { typeface = it }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(fontPath)
    }

    companion object {
        /** The text shown in a font's preview; the font panel sets it to the selected text. */
        @JvmField
        var PREVIEW_TEXT = "Aa"

        @JvmField
        val SYSTEM_FONT = FontAsset("imgly_font_system", null)

        @JvmField
        val CREATOR = object : Parcelable.Creator<FontAsset> {
            override fun createFromParcel(source: Parcel) = FontAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<FontAsset>(size)
        }
    }
}
