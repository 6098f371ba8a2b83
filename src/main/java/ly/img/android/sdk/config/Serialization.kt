package ly.img.android.sdk.config

/**
 * Item Description: Object that's related to serialization
 */
class Serialization {
    /**
     * Null means the setting was not given, which is separate from an explicit false.
     */
    var enabled: Boolean? = null

    /**
     * Property Description: Type of exported settings
     *
     * Default value: file-url

     * Supported values: [file-url, object]
     */
    var exportType: SerializationExportType = SerializationExportType.FILE_URL

    var filename: String? = null

    /**
     * Property Description: Include the given source image to the exported serialization settings
     */
    var embedSourceImage: Boolean? = null
}
