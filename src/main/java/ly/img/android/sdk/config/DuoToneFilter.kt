/*
 * Duotone filter settings: identifier, display name, and the light and dark colors.
 */
package ly.img.android.sdk.config

class DuoToneFilter {
    var darkColor: Color? = null
    var identifier: String? = null
    var lightColor: Color? = null
    var name: String? = null
}
