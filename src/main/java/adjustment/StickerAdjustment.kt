package adjustment

/**
 * The adjustment of a sticker that the options slider edits, with the slider's range for it.
 */
enum class StickerAdjustment(val min: Float, val max: Float) {
    NONE(-1f, 1f),
    CONTRAST(-1f, 1f),
    SATURATION(-1f, 1f),
    BRIGHTNESS(-1f, 1f),
    OPACITY(0f, 1f)
}
