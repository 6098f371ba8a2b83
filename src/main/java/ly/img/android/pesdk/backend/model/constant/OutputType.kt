package ly.img.android.pesdk.backend.model.constant

/**
 * Where a result is written: a temporary file, a Uri the caller gives, or a new gallery entry.
 */
enum class OutputType {
    TEMP,
    USER_URI,
    GALLERY_URI
}
