package giphy.ui

/**
 * The page that the GIF sticker category opens in the sticker tool: the GIF picker.
 */
typealias GiphyStickerPanel = GiphyPickerFragment
