/*
 * Points to a filter category by identifier, with an optional array of filter items.
 */
package ly.img.android.sdk.config

class ExistingFilterCategory {
    var identifier: String? = null
    var items: Array<FilterItem>? = null
}
