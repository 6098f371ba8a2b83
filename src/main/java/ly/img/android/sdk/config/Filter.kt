/*
 * Filter settings: identifier, name, LUT URI, and light and dark colors.
 */
package ly.img.android.sdk.config

class Filter {
    var darkColor: Color? = null
    var identifier: String? = null
    var lightColor: Color? = null
    var lutURI: URI? = null
    var name: String? = null
}
