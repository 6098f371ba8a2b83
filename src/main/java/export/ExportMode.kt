package export

/**
 * When saving renders a new file: always, only when the edits change the output, or never (only
 * the settings list is handed back).
 */
enum class ExportMode {
    EXPORT_ALWAYS,
    EXPORT_IF_NECESSARY,
    EXPORT_ONLY_SETTINGS_LIST
}
