package sticker

import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Receives the sticker that a sticker source, such as a [StickerFragment], offers for selection.
 */
interface StickerListener {
    fun onSourceChanged(stickerSource: ImageSource)
}
