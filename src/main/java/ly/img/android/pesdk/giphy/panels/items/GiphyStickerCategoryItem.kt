/*
 * Defines a sticker category registered with the id imgly_sticker_category_giphy and the
 * GiphyStickerPanel class, whose thumbnail follows the theme's background brightness when no
 * thumbnailSource was given. Parcel round-trips go through CREATOR and the parcel constructor, and
 * both hand the work to the superclass. Each instance builds a light and a dark icon source, and
 * one of them is picked on every thumbnail request, so the choice follows the current theme
 * instead of being cached.
 */
package ly.img.android.pesdk.giphy.panels.items

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.res.ResourcesCompat
import app.license.AppContextHolder
import colors.ThemeColors
import ly.img.android.pesdk.utils.DimenUtils
import drawables.GiphyIcons
import giphy.ui.GiphyStickerPanel
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.panels.item.CustomStickerCategoryItem

class GiphyStickerCategoryItem : CustomStickerCategoryItem {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiphyStickerCategoryItem> = object :
                Parcelable.Creator<GiphyStickerCategoryItem> {
            // Restores through the parcel constructor, which gets its state from the superclass
            // reader.
            override fun createFromParcel(source: Parcel): GiphyStickerCategoryItem {
                return GiphyStickerCategoryItem(source)
            }

            override fun newArray(size: Int): Array<GiphyStickerCategoryItem?> {
                return arrayOfNulls<GiphyStickerCategoryItem>(size)
            }
        }
    }

    constructor(
            name: String = "giphy",
            thumbnailSource: ImageSource? = null
    ) : super(
            "imgly_sticker_category_giphy",
            GiphyStickerPanel::class.java,
            name,
            thumbnailSource
    )

    /**
     * Property initializers run after either secondary constructor, so instances restored from a
     * parcel get both icon sources too.
     */
    private val lightThumbnail = ImageSource.create(GiphyIcons.thumbnailLight)
    private val darkThumbnail = ImageSource.create(GiphyIcons.thumbnailDark)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * The luma weights sum to 1, so a gray level g weighs g before DimenUtils.convert. The color
     * counts as dark when the converted value divided by 255 is under 0.5.
     */
    private fun isDarkColor(color: Int): Boolean {
        return (DimenUtils.convert(Color.red(color) * 0.2126f + Color.green(color) * 0.7152f + Color.blue(color) * 0.0722f)
                / 255f) < 0.5f
    }

    override fun getThumbnailBitmap(): Bitmap? {
        // Passes size 1 to the sized overload.
        return getThumbnailBitmap(1)
    }

    override fun getThumbnailBitmap(size: Int): Bitmap? {
        // The property is copied to a local so it can be null-checked. A set thumbnailSource is
        // returned at its own size, and the size argument is ignored.
        val source = thumbnailSource
        if (source != null) {
            return source.getBitmap()
        }
        // The theme background is read on each call: a dark background picks the light icon, and a
        // light one picks the dark icon.
        return when (isDarkColor(ResourcesCompat.getColor(ImageSource.getResources(), ThemeColors.themeBackground,
                AppContextHolder.getAppContext().theme))) {
            true -> lightThumbnail
            else -> darkThumbnail
        }.getBitmap(size, size, false)
    }

    override fun hasStaticThumbnail(): Boolean {
        // Returns false even when a thumbnailSource is set.
        return false
    }
}
