/*
 * Image export settings, all optional, with quality limited to the range 0 to 1.
 */
package ly.img.android.sdk.config

class Image {
    var exportType: ImageExportType? = null
    var format: ImageFormat? = null
    @NumberRange(from = 0.0, to = 1.0)
    var quality: Float? = null
}
