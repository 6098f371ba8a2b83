package app.text.base

import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.FontAsset

/** One piece of text of a block, drawn into [frame]; with [autoScale] it is scaled to fill it. */
class TextElement(val text: String, val frame: MultiRect, val font: FontAsset, val autoScale: Boolean)
