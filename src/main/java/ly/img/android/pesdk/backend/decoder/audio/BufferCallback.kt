package ly.img.android.pesdk.backend.decoder.audio

import ly.img.android.pesdk.backend.decoder.BufferInfo

/** Receives a decoded buffer with its [BufferInfo]. */
typealias BufferCallback<T> = (BufferInfo, T) -> Unit
