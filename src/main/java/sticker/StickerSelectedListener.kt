package sticker

import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * Receives the sticker that the user picked from a list of stickers.
 */
interface StickerSelectedListener {
    fun onStickerSelected(stickerSource: ImageSource)
}
