/*
 * Same fields as FilterCategory; FilterClass reads one of these for each configured category.
 */
package ly.img.android.sdk.config

class FilterCategoryClass {
    var identifier: String? = null
    var items: Array<FilterItem>? = null
    var name: String? = null
    var thumbnailURI: URI? = null
}
