/*
 * Mutable data holder for a sticker category; every field starts null.
 */
package ly.img.android.sdk.config

class StickerCategoryClass {
  var identifier: String? = null
  var items: Array<ExistingStickerCategoryItem>? = null
  var name: String? = null
  var thumbnailURI: URI? = null
  var provider: StickerCategoryProvider? = null
}
