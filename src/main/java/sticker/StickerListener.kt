package sticker

import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Receives the sticker that a sticker source, such as a [StickerFragment], offers for selection.
 */
interface StickerListener : StickerSelectedListener {
    fun onSourceChanged(stickerSource: ImageSource)

    /** A sticker picked from a list is the new source. */
    override fun onStickerSelected(stickerSource: ImageSource) = onSourceChanged(stickerSource)
}
