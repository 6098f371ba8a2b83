package ly.img.android.sdk.config

class ExistingStickerCategoryItem {
    var adjustments: Boolean? = null
    var identifier: String? = null
    var name: String? = null
    var stickerURI: URI? = null

    // Falls back to the sticker itself when no thumbnail is set
    var thumbnailURI: URI? = null
        get() = field ?: stickerURI

    /**
     * Returns ADJUSTMENTS whenever adjustments is true, overriding any stored value; otherwise the
     * stored field.
     */
    var tintMode: TintMode? = null
        get() = if (TintMode.ADJUSTMENTS.takeIf { adjustments == true } != null) {
            TintMode.ADJUSTMENTS
        } else field
}
