/*
 * Points to a sticker category by identifier, with optional items.
 */
package ly.img.android.sdk.config

class ExistingStickerCategory {
    var identifier: String? = null
    var items: Array<ExistingStickerCategoryItem>? = null
}
