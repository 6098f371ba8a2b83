package ly.img.android.pesdk.utils

/**
 * The progress of an export: the current frame of the total frames (of the current export step).
 */
class ExportProgress {
    @Volatile
    private var progress = 0f

    fun getProgress(): Float = progress

    fun set(step: Int, frame: Long, total: Long) {
        progress = if (total > 0) (frame.toFloat() / total).coerceIn(0f, 1f) else 0f
    }

    fun reset() = set(0, 0, 0)
}
