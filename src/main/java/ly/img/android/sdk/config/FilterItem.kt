/*
 * One filter entry: id and name, plus either a LUT with 5 by 5 default tiles or duotone colors.
 */
package ly.img.android.sdk.config

class FilterItem {
    var darkColor: Color? = null
    var identifier: String? = null
    var lutURI: AssetURI? = null
    var lightColor: Color? = null
    var name: String? = null
    var verticalTileCount = 5
    var horizontalTileCount = 5
}
