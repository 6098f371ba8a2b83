package segmentation

/**
 * Whether a sticker's background can be removed: not known yet, or the segmentation found a mask
 * (YES) or none (NO).
 */
enum class StickerTriState {
    YES,
    NO,
    UNKNOWN
}
