package ly.img.android.sdk.config

/**
 * Item Description: Individual sticker option
 *
 * @property identifier The ID associated with the sticker
 * @property name The name associated with the sticker
 * @property thumbnailURI The thumbnail's URI of the sticker
 * @property stickerURI The sticker's URI
 * @property adjustments If set the UI offers fine tuning of sticker
 * @property tintMode Defines if the preview and the processed sticker conform to the design or if it match the surrounding.
 */
class Sticker {
    var identifier: String? = null

    var name: String? = null

    var thumbnailURI: URI? = null

    /**
     * The sticker source is an AssetURI, while the thumbnail is a plain URI.
     */
    var stickerURI: AssetURI? = null

    var adjustments: Boolean? = null

    /**
     * Null means no tint mode was given.
     */
    var tintMode: TintMode? = null
}
