package export

/**
 * The video formats the video editor exports to.
 */
enum class VideoExportFormat(override val outputType: String) : ExportFormat {
    MP4("video/mp4"),
    VP8("video/webm")
}
