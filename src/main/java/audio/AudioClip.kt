package audio

import ly.img.android.pesdk.backend.decoder.AudioSource

/**
 * The audio of one clip of the video composition: [audioSource] from [startInSource] to
 * [endInSource], placed at [startOffset] on the composition's time line (all in nanoseconds).
 */
data class AudioClip(
    val audioSource: AudioSource,
    val startInSource: Long,
    val endInSource: Long,
    val startOffset: Long
)
