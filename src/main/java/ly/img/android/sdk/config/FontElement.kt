/*
 * Plain data holder for a font element's nullable name, identifier, font name and URI.
 */
package ly.img.android.sdk.config

class FontElement {
    var name: String? = null
    var identifier: String? = null
    var fontName: String? = null
    var fontURI: URI? = null
}
