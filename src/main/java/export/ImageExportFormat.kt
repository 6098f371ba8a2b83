package export

/**
 * The image formats the photo editor exports to.
 */
enum class ImageExportFormat(override val outputType: String) : ExportFormat {
    PNG("image/png"),
    JPEG("image/jpeg")
}
