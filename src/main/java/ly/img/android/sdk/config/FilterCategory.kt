/*
 * Filter category settings: identifier, name, thumbnail and optional filter items.
 */
package ly.img.android.sdk.config

class FilterCategory {
    var identifier: String? = null
    var items: Array<FilterItem>? = null
    var name: String? = null
    var thumbnailURI: URI? = null
}
