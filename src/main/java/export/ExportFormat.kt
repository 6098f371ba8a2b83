package export

/**
 * A format the editor can export to; [outputType] is its mime type.
 */
interface ExportFormat {
    val outputType: String
}
