/*
 * Crop ratio as width to height, 1:1 by default, with optional name and toggle flag.
 */
package ly.img.android.sdk.config

class CropRatio {
    var height = 1
    var name: String? = null
    var toggleable: Boolean? = null
    var width = 1
}
